/*
 * Receives the outcome of an HTTP call: a typed response on success, or an error code with an
 * optional message.
 */
package cn.yc.base.listener

import cn.yc.base.bean.HttpRespnse

interface HttpCallListener {
    fun <T>onNext(data: HttpRespnse<T>)
    fun onError(code: Int, msg: String?)
}

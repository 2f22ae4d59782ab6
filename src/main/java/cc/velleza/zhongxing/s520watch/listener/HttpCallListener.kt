/*
 * Callback receiving either a typed HTTP response or an error code.
 */
package cc.velleza.zhongxing.s520watch.listener

import cc.velleza.zhongxing.s520watch.entity.HttpRespnse

interface HttpCallListener {
    fun <T> onNext(data: HttpRespnse<T>)

    fun onError(code: Int, msg: String?);
}

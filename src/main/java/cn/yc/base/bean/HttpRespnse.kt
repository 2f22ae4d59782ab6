/*
 * Generic holder pairing an integer code with optional typed data.
 */
package cn.yc.base.bean

class HttpRespnse<T>(code: Int, data: T?) {
    constructor() : this(0, null) {

    }
    var code: Int = 0
    var data: T? = null

    init {
        this.code = code
        this.data = data
    }
}

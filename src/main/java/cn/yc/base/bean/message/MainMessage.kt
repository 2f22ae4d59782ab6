/*
 * Event payload carrying an integer type and optional text; the no-argument and single-argument
 * constructors leave msg null.
 */
package cn.yc.base.bean.message

class MainMessage {
    var type = 0
    var msg: String? = null

    constructor() {}
    constructor(type: Int, msg: String) {
        this.type = type
        this.msg = msg
    }

    constructor(type: Int) {
        this.type = type
    }

    override fun toString(): String {
        return "MainMessage(type=$type, msg=$msg)"
    }
}

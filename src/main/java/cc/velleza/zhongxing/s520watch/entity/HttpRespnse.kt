/*
 * Generic reply holder: an integer code plus optional data of type T.
 */
package cc.velleza.zhongxing.s520watch.entity

class HttpRespnse<T> {

    var code: Int = 0
    var data: T? = null

    constructor() {}

    constructor(code: Int, data: T) {

        this.code = code
        this.data = data
    }


}

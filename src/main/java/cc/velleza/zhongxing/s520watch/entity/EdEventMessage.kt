/*
 * Carries an integer event type, which is 0 unless passed to the constructor.
 */
package cc.velleza.zhongxing.s520watch.entity

class EdEventMessage {

    var mType: Int = 0

    constructor() {}

    constructor(type: Int) {
        mType = type
    }

}

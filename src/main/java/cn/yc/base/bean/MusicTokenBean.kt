/*
 * Plain mutable holder for a response carrying an integer retcode and a nested device token record
 * with creation and expiry strings; both classes only add toString output.
 */
package cn.yc.base.bean

class MusicTokenBean {

    var retcode: Int = 0
    var data: DataBean? = null

    override fun toString(): String {
        return "MusicTokenBean{" +
                "data=" + data +
                ", retcode=" + retcode +
                '}'
    }

    class DataBean {

        var device_token: String? = null
        var device_id: String? = null
        var created_at: String? = null
        var expires_at: String? = null

        override fun toString(): String {
            // Wraps each string field in single quotes; a null field prints as null.
            return "DataBean{" +
                    "device_token='" + device_token + '\''.toString() +
                    ", device_id='" + device_id + '\''.toString() +
                    ", created_at='" + created_at + '\''.toString() +
                    ", expires_at='" + expires_at + '\''.toString() +
                    '}'.toString()
        }
    }
}

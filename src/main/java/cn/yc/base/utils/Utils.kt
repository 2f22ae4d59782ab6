package cn.yc.base.utils

object Utils {
    private val HEX = "0123456789ABCDEF".toCharArray()

    /** Two upper-case hex digits per byte, e.g. {0x0f, 0xa0} gives "0FA0". */
    @JvmStatic
    fun byteArrayToHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            sb.append(HEX[v ushr 4]).append(HEX[v and 0x0F])
        }
        return sb.toString()
    }
}

/*
 * Holds the query parameters for an audio content list call: response format, app id, a device
 * identifier, paging fields and per-call authentication fields. refreshRequestStatus should run
 * before each send, because it stamps the timestamp, derives the signature from it and draws a new
 * nonce. setPage copies start and end into offset and limit and forwards all four values to
 * pageBean.
 */
package cn.yc.base.bean.request

import android.telephony.TelephonyManager
import android.util.Log

import cn.yc.base.App
import cn.yc.base.bean.PageBean
import cn.yc.base.utils.Utils

import java.nio.charset.Charset
import java.security.MessageDigest

class EDVideoListRequest {
    var chapter: String? = null
    var format = "json"
    var appId = "YOUR_APP_ID"
    /**
     * Read once at construction. Empty when App.app is not yet set or the identifier cannot be
     * read.
     */
    var deviceId: String = try { (App.app?.baseContext?.getSystemService("phone") as? TelephonyManager)?.deviceId ?: "" } catch (e: SecurityException) { "" }
    var verbose = "0"
    var timestamp: String? = null
    var nonce: String? = null
    var signature: String? = null

    //音频内容ids
    var content_ids: String? = null
    var offset = "0"
    var limit = "50"
    var type:Int =0
    // 栏目ids，JSON 数组格式
    var cat_ids = "[]"
    var pageBean= PageBean()



    /**
     * The timestamp is assigned first because getSignature reads it; if it were still null, the
     * hash would be taken over the text "null".
     */
    fun refreshRequestStatus() {
        timestamp = System.currentTimeMillis().toString()

        // 32 位随机字符串
        fun getNonce(): String {
            val chars = "0123456789ABCDEFGHIGKLMNOPQRSTUVWXYZabcdefghigklmnopqrstuvwxyz"
            val cs = CharArray(32)
            for (i in cs.indices) {
                // Math.random returns a value in [0, 1), so the truncated index always lies
                // between 0 and length - 1.
                cs[i] = chars[(Math.random() * chars.length).toInt()]
            }
            return String(cs)
        }

        // SHA1(appId + 密钥 + 时间戳)，小写十六进制
        fun getSignature(): String {
            val md = MessageDigest.getInstance("SHA1")
            md.update(("YOUR_APP_ID" + "YOUR_APP_SECRET" + timestamp).toByteArray(Charset.forName("UTF-8")))
            return Utils.byteArrayToHexString(md.digest()).toLowerCase()
        }

        signature = getSignature()
        nonce = getNonce()

    }

    /**
     * 设置分页
     *
     * @param page
     * @param pageIndex
     * @param start
     * @param end
     */
    fun setPage(page: Int, pageIndex: Int, start: Int, end: Int) {
        Log.e("EDVideoListRequest","setPage $page $pageIndex $start $end")
        // Both values are kept as strings, so start 50 and end 100 give offset "50" and limit
        // "100".
        offset = start.toString()
        limit = end.toString()
        this.pageBean.setPage(page,pageIndex,start,end)

    }

    override fun toString(): String {
        return "EDVideoListRequest(format='$format', appId='$appId', deviceId='$deviceId', timestamp='$timestamp', nonce='$nonce', signature='$signature', offset='$offset', limit='$limit', cat_ids='$cat_ids',chapter ='$chapter')"
    }
}

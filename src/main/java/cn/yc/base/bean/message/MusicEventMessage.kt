/*
 * Event payload pairing a type and token with the current audio item, its list and a freshly built
 * request.
 */
package cn.yc.base.bean.message

import cn.yc.base.bean.EdBean
import cn.yc.base.bean.request.EDVideoListRequest

import java.util.ArrayList

class MusicEventMessage {
    var type = 0
    var token = ""
    var currentBean: EdBean.AudioinfosBean.ContentsBean? = null
    var list: ArrayList<EdBean.AudioinfosBean.ContentsBean>? = null
    var request = EDVideoListRequest()
}

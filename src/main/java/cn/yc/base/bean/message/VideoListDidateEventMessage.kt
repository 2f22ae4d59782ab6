/*
 * Event payload holding a type, the current audio item, its list and a request created with each
 * instance.
 */
package cn.yc.base.bean.message

import cn.yc.base.bean.EdBean
import cn.yc.base.bean.request.EDVideoListRequest

import java.util.ArrayList

class VideoListDidateEventMessage {
    var type = 0
    var currentBean: EdBean.AudioinfosBean.ContentsBean? = null
    var list: ArrayList<EdBean.AudioinfosBean.ContentsBean>? = null
    var request = EDVideoListRequest()
}

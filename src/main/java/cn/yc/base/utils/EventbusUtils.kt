/*
 * Wraps the default EventBus so that registering or unregistering an object is skipped when it is
 * already in that state, which makes repeated calls do nothing.
 */
package cn.yc.base.utils

import org.greenrobot.eventbus.EventBus

class EventbusUtils {
    companion object {
        fun registerEventbus(any: Any){
            if(!EventBus.getDefault().isRegistered(any)){
                EventBus.getDefault().register(any)
            }
        }
        fun unregisterEventbus(any: Any){
            if(EventBus.getDefault().isRegistered(any)){
                EventBus.getDefault().unregister(any)
            }
        }
    }
}

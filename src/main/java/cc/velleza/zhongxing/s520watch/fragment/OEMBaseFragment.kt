/*
 * Base for OEM customizers that mirror the Fragment lifecycle callbacks as empty open hooks for
 * subclasses to override. onAttach stores the host only when it is an Activity.
 * startNewActivityPageToggle casts that stored host to BaseActivity, so onAttach must first have
 * run with a BaseActivity.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cc.velleza.zhongxing.s520watch.activity.BaseActivity
import cc.velleza.zhongxing.s520watch.entity.Device_Bind

/**
 * 用于OEM的Fragment的基(抽象)类
 */
abstract class OEMBaseFragment{
    /**
     * Null until onAttach is given an Activity, and set back to null when a non-Activity context
     * arrives.
     */
    protected var context: Activity?=null


    /** 保存所依附的Activity */
    open fun onAttach(context: Context?) {
        this.context = if (context is Activity) context else null
    }

    /**
     * 开启一个新的activity
     */
    fun startNewActivityPageToggle(intent: Intent) {
        (context as BaseActivity).startNewActivityPageToggle(intent)
    }

    /** 进行OEM改造 */
    open fun oem() {}

    /** 对Fragment的目标进行OEM改造 */
    open fun oemTarget(action:Int=0,target: Any) {}
    /** 对Fragment的目标进行OEM改造 */
    open fun <T> oemTargetWithReturn(action:Int=0,target: T):T{return target}


    open fun onActivityCreated(savedInstanceState: Bundle?){}

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onViewCreated(view: View?, savedInstanceState: Bundle?) {}

    open fun onStart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onDestroyView() {}

    open fun onDestroy() {}

    open fun onDetach() {}

    open fun onSaveInstanceState(outState: Bundle?) {}

    open fun onHiddenChanged(hidden: Boolean) {}

    open fun onDeviceSelectChanaged(device_bind: Device_Bind?){}
}

/*
 * Gives OEM-specific code a set of Activity-style hooks, each an empty default for subclasses to
 * override. oemTarget returns its target unchanged whatever the action, so callers get their own
 * value back unless a subclass replaces it.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.content.Intent
import android.os.Bundle

import cc.velleza.zhongxing.s520watch.entity.Device_Bind

/**
 *  给OEM接口的Activity回调基类
 */
abstract class OEMBaseActivity {

    open fun onCreate(savedInstanceState: Bundle?) {}

    open fun onRestoreInstanceState(savedInstanceState: Bundle?) {}

    open fun onSaveInstanceState(outState: Bundle?) {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onRestart() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}

    open fun startActivityForResult(intent: Intent, requestCode: Int) {}

    open fun <T> oemTarget(action: Int = 0, target: T): T {
        return target
    }

    open fun onDeviceSelectChanaged(device_bind: Device_Bind?) {}

    open fun oem() {

    }
}

/*
 * Base Activity whose fixed onCreate sets TAG to the runtime subclass's simple name. It then sets
 * the content view from inflaterView and calls initView. It also saves, clears and reads a token
 * string in private shared preferences.
 */
package cn.yc.base

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import cn.yc.base.listener.BaseListener

abstract class BaseActivity : Activity(), BaseListener {
    var TAG: String = ""
        protected set

    /**
     * This is final, so subclasses work through the hooks. The content view is set before
     * initView, so views exist when initView runs.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TAG = this@BaseActivity.javaClass.simpleName
        val inflater = LayoutInflater.from(this)
        setContentView(inflaterView<Int>(inflater))
        initView()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The View parameter lets layout XML use this as an onClick handler.
     */
    fun returnBack(view: View) {
        super.onBackPressed()
    }

    fun saveToken(token: String?) {
        val prefsPublic = getSharedPreferences("music_config", MODE_PRIVATE)
        if (prefsPublic != null) {
            Log.e(TAG, "saveToken " + prefsPublic)
            // A null or empty token removes the stored key instead of saving an empty string.
            if (token != null && token.length != 0) {
                prefsPublic.edit().putString("music_token", token).commit()
            } else {
                prefsPublic.edit().remove("music_token").commit()
            }
        }
    }

    fun getToken(): String? {
        val prefsPublic = getSharedPreferences("music_config", MODE_PRIVATE)
        return if (prefsPublic != null) {
            // Returns null if no token was saved or if it was cleared.
            prefsPublic.getString("music_token", null)
        } else null
    }
}

/*
 * Declares screen hooks: supply content from an inflater, set up views, and two key handlers that
 * return false unless overridden.
 */
package cn.yc.base.listener

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View

interface BaseListener {
    fun <T> inflaterView(inflater: LayoutInflater?):T
    fun initView()
    fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean{return false}
    fun onKey(keyCode: Int, event: KeyEvent?): Boolean{return false}
}

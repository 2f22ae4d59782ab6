/*
 * Base Fragment that builds its view through inflaterView in onCreateView and calls initView once
 * that view exists. Both lifecycle methods are final, so subclasses supply the hooks instead.
 */
package cn.yc.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.yc.base.listener.BaseListener

abstract class BaseFragment : Fragment(), BaseListener {
    protected var TAG: String = ""

    init {
        // javaClass is the runtime class, so TAG holds the subclass's name.
        TAG = this@BaseFragment.javaClass.simpleName
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflaterView(inflater)
    }

    /**
     * initView runs only after onCreateView has returned the view.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /** The view made in onCreateView (newer Fragment classes have this; the support one does not). */
    fun requireView(): View = view!!
}

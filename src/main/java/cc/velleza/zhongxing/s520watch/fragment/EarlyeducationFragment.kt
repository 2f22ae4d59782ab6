/*
 * Hosts a child fragment of the same simple name from cn.yc.base inside the ef_content container.
 * It wires a nav bar whose two back buttons both post MainMessage(10001, "") on the default
 * EventBus. onCreateView inflates activity_ef and calls initPreviousPage. onStart adds the child
 * once through childFragmentManager, and onDestroy hides and removes it. onKeyDown offers key
 * events to the child before the base class handles them.
 */
package cc.velleza.zhongxing.s520watch.fragment

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import cc.velleza.zhongxing.s520watch.R

import cn.yc.base.bean.message.MainMessage

import org.greenrobot.eventbus.EventBus

class EarlyeducationFragment : BaseFragment() {

    private var manager: FragmentManager? = null
    private var transaction: FragmentTransaction? = null
    /**
     * Child fragment created lazily in onStart and removed in onDestroy; onKeyDown forwards keys
     * to it.
     */
    private var mFragment: cn.yc.base.view.fragment.EarlyeducationFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the root layout params in activity_ef are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.activity_ef, null)
        initPreviousPage()
        return rootView
    }

    /**
     * The title and frame are looked up in v, but both back buttons are found through this.view,
     * so a null view means no listeners are set.
     */
    override fun initNavBar(v: View?) {
        super.initNavBar(v)
        val ll_layout = v?.findViewById<FrameLayout>(R.id.rl_layout)
        val tv_time_name = v?.findViewById<TextView>(R.id.tv_title)
        val backBtn = view?.findViewById<ImageButton>(R.id.imageButton_return)
        if (backBtn != null) {
            backBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    logger.e(TAG, "onClick")
                    // Both buttons post the same code 10001 with empty text, so subscribers cannot
                    // tell which button was pressed.
                    EventBus.getDefault().post(MainMessage(10001, ""))
                }

            })
        }

        val backBtn1 = view?.findViewById<ImageButton>(R.id.imageButton_switch_return)
        if (backBtn1 != null) {
            backBtn1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    logger.e(TAG, "onClick1")
                    EventBus.getDefault().post(MainMessage(10001, ""))
                }

            })
        }

        tv_time_name?.text = context.getString(R.string.function_early_education)
        // INVISIBLE hides the rl_layout frame but keeps its space in the layout, unlike GONE.
        ll_layout?.visibility = View.INVISIBLE

    }

    override fun onStart() {
        super.onStart()

        android.util.Log.e(TAG, "onStart $mFragment ${mFragment?.isAdded}")
        // Nothing happens until the ef_content container exists in the view.
        val ef_content = view?.findViewById<FrameLayout>(R.id.ef_content)
        if (ef_content != null) {
            // Returns early when the child is already added, so repeated onStart calls add it only
            // once.
            if (mFragment != null && mFragment!!.isAdded) {
                return
            }
            // childFragmentManager ties the child to this fragment's lifecycle and resolves
            // ef_content inside this fragment's view.
            if (manager == null) {
                //不能使用activity
                manager = this.childFragmentManager
            }
            if (transaction == null && manager != null) {
                transaction = manager!!.beginTransaction()
            }
            if (transaction != null) {
                if (mFragment == null) {
                    mFragment = cn.yc.base.view.fragment.EarlyeducationFragment()
                }
                // Adds the child into ef_content, shows it and commits asynchronously; commit
                // throws if state is already saved.
                transaction!!.add(R.id.ef_content, mFragment!!).show(mFragment!!).commit()
            }
        }
    }

    override fun onDestroy() {
        android.util.Log.e(TAG, "onDestroy")
        // The manager is fetched again and a new transaction started, because the one from onStart
        // was already committed. Nothing happens if the child was never created.
        manager = this.childFragmentManager
        transaction = if (manager != null && mFragment != null) manager!!.beginTransaction() else null
        if (transaction != null) {
            // commitAllowingStateLoss lets the removal run even after the state has been saved.
            transaction!!.hide(mFragment!!)?.remove(mFragment!!)?.commitAllowingStateLoss()
        }
        // References are cleared, so a later onStart fetches a new manager and transaction.
        manager = null
        transaction = null
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The child sees the key first; if it returns true, the key counts as consumed and the
        // base handling is skipped.
        if (mFragment != null && mFragment!!.onKey(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}

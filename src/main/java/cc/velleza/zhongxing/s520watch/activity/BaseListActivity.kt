/*
 * Sets up a list screen that subclasses share. It inflates the list layout, colors the
 * pull-to-refresh spinner and sends both the swipe gesture and the loading layout's reload action
 * to onRefresh. On a fresh start it shows the loading state. onRefresh and onLoadMoreRequested do
 * nothing here, so subclasses supply the real loading, and setLoadingLayoutEmpty lets them switch
 * the loading layout to any other status flavour.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import cc.velleza.zhongxing.s520watch.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.weavey.loading.lib.LoadingLayout
import kotlinx.android.synthetic.main.activity_list.*

abstract class BaseListActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    override fun initViews() {
    }

    override fun registerListeners() {
    }

    protected fun setLoadingLayoutEmpty(@LoadingLayout.Flavour drawable: Int) {
        mLoadingLayout.setStatus(drawable)
    }

    override fun onLoadMoreRequested() {
	}

	override fun onRefresh() {
	}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_list)

        this.mRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        this.mRefreshLayout.setOnRefreshListener(this)

        // A reload tap from the loading layout runs the same onRefresh as a swipe, so one subclass
        // override covers both ways of refreshing.
        mLoadingLayout.setOnReloadListener(object : LoadingLayout.OnReloadListener {
            override fun onReload(v: View?) {
                this@BaseListActivity.onRefresh()
            }
        })

        // Only a fresh start forces the loading status, so recreating the screen from a saved
        // state does not reset it to loading.
        if (savedInstanceState == null) {
            mLoadingLayout.setStatus(LoadingLayout.Loading)//显示加载中
        }

    }
}

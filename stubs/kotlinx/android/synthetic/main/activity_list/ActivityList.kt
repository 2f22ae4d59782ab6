/*
 * Stands in for what the Kotlin Android Extensions plugin (not available under plain Maven and
 * Kotlin 2) would generate for layout activity_list: its views with ids, looked up on the activity.
 */
package kotlinx.android.synthetic.main.activity_list

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import cc.velleza.zhongxing.s520watch.R
import com.weavey.loading.lib.LoadingLayout

val Activity.mLoadingLayout: LoadingLayout
    get() = findViewById<View>(R.id.mLoadingLayout) as LoadingLayout

val Activity.mRefreshLayout: SwipeRefreshLayout
    get() = findViewById<View>(R.id.mRefreshLayout) as SwipeRefreshLayout

/*
 * Shows a full-screen splash, applies server settings from stored config, and after 4000 ms opens
 * LoginActivity and finishes. The delayed Runnable is posted in onCreate and reposted in onStart
 * after any pending copy is removed, so the countdown restarts each time the screen becomes
 * visible and only one copy is queued. onStop and the back key remove it, so login never opens
 * while the splash is hidden or abandoned.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager

import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.config.VellezaConfig

import com.jaeger.library.StatusBarUtil

class RunLoadingActivity : BaseActivity() {

    private var mRootView: View? = null

    private var runloading_bg: View? = null //启动图

    private var SPLASH_DISPLAY_LENGHT: Int = 4000

    private var isFirstRunApplication: Boolean? = false

    private val mHandler = Handler()

    internal var mRunnable: Runnable = Runnable({
        val mainIntent = Intent(this@RunLoadingActivity, LoginActivity::class.java)
        this@RunLoadingActivity.startActivity(mainIntent)
        this@RunLoadingActivity.finish()

    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cancelCheckLoginTimeOut()
        // When the app already has a task and this launch comes from the launcher icon, the splash
        // closes at once instead of starting over on top of the running screens.
        if(!isTaskRoot){
            val intent = getIntent()
            if(intent != null){
                val action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
                    finish()
                    return;
                }
            }

        }
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_runloading)
        var  host = VellezaConfig.getFromConfig(this, "main_host", String::class.java)
        var  key = VellezaConfig.getFromConfig(this, "main_key", String::class.java)
        // The stored host and key replace the defaults only when they are non-empty and not the
        // text "null" in any letter case.
        if(!TextUtils.isEmpty(host)){
            if(!"null".equals(host!!,true)){
                VellezaConfig.S520WATCH_DOMAIN = host
            }
        }
        if(!TextUtils.isEmpty(key)){
            if(!"null".equals(key!!,true)){
                VellezaConfig.KEY = key
            }
        }
        isFirstRunApplication = VellezaConfig.getFromConfig(this, "isFirstRunApplication", Boolean::class.java)

        mHandler.postDelayed(mRunnable,SPLASH_DISPLAY_LENGHT.toLong())
    }

    override fun onStart() {
        super.onStart()
        mHandler.removeCallbacks(mRunnable)
        mHandler.postDelayed(mRunnable,SPLASH_DISPLAY_LENGHT.toLong())
    }

    override fun onStop() {
        mHandler.removeCallbacks(mRunnable)
        super.onStop()
    }

    override fun onBackPressed() { // 处理返回键在runloadingActivity中不进入mainActivity
        mHandler.removeCallbacks(mRunnable)
        finish()
    }

    override fun initViews() {


    }

    override fun registerListeners() {
    }



    override fun setStatusBar() {
        mStatusBarColor = resources.getColor(R.color.tab_bg)
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha)
    }

}

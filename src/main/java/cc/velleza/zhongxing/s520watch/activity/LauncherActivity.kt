/*
 * Shows a full-screen background image as a splash screen. finish is overridden so that
 * LoginActivity is started every time the splash ends. When
 * VellezaMultidex.isMainLauncherActivityNeedShowing is true, the splash closes itself after 3000
 * ms.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import cc.velleza.zhongxing.s520watch.R
import com.velleza.support.multidex.VellezaMultidex
import com.velleza.support.multidex.VellezaSplashActivity

class LauncherActivity : VellezaSplashActivity() {

	/**
	 * Every call to finish, including the delayed one below, starts the login screen before
	 * closing the splash.
	 */
	override fun finish() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        if (VellezaMultidex.isMainLauncherActivityNeedShowing) {
            // The isFinishing check stops the delayed call from finishing again, and so from
            // starting login a second time, if the splash is already closing.
            window.decorView.postDelayed({ if (!isFinishing) finish() }, 3000)
        }
        val imageView = ImageView(this)
        imageView.setBackgroundResource(R.drawable.running_bg)
        this.setContentView(imageView)
    }
}

/*
 * Displays the running_bg drawable as the whole splash view. When the base splash class calls
 * stopShowSplash, it starts LoginActivity and finishes, so back does not return here.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import cc.velleza.zhongxing.s520watch.R

import com.velleza.support.multidex.VellezaSplashActivity

class WellComeActivity : VellezaSplashActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 以启动图作为闪屏内容
        val imageView = ImageView(this)
        imageView.setBackgroundResource(R.drawable.running_bg)
        setContentView(imageView)
    }

    override fun stopShowSplash() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

}

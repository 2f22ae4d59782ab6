/*
 * Splash screen base class that drives VellezaMultidex from onCreate according to the process it
 * runs in. Outside the main process it installs the dexes and finishes once that ends. In the main
 * process it kills the dex process and finishes if polling already saw the dexes loaded, or in
 * in-process mode waits up to 16 s for them. Finishing goes through stopShowSplash, which
 * onTrimMemory(-1) also triggers.
 */
package com.velleza.support.multidex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

/**包含处理dex优化*/
public abstract class VellezaSplashActivity extends Activity {

    protected boolean isMainProcess;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Computed before the hooks run, so subclasses can read it in preOnCreate and
        // afterSuperOnCreate.
        isMainProcess = VellezaMultidex.isMainProcess(this);
        // preOnCreate runs before super.onCreate, and its requestWindowFeature call must come
        // before any content is set.
        preOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        afterSuperOnCreate(savedInstanceState);
        if (!isMainProcess) {
            VellezaMultidex.installAllDexs(this, new Runnable() {
                @Override
                public void run() {
                    // The callback runs on the install thread, so stopShowSplash is posted to the
                    // UI thread.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            stopShowSplash();
                        }
                    });
                }
            });
        } else if (!VellezaMultidex.isMainLauncherActivityNeedShowing) {//分包dex加载完成之后，结束处理dex的子进程
            VellezaMultidex.killDexHandleProcess(this);
            stopShowSplash();
        } else if (!VellezaMultidex.isHandleDexOptInOtherProcess) {//就在此处等待，直到加载完成
            // The intent is read only in out-of-process mode, so null is accepted on this branch.
            VellezaMultidex.installAllDexs(this, null , 16000);

            //5.0及以上无需处理dex，3秒后结束启动页
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopShowSplash();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // -1 is not a system trim level. VellezaMultidex passes it as the done signal, possibly
        // from a background thread, hence the post.
        if (level == -1) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    stopShowSplash();
                }
            });
        }else {
            super.onTrimMemory(level);
        }
    }

    protected void stopShowSplash() {
        finish();
    }

    /**
     * 创建前设置无标题、全屏
     */
    protected void preOnCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void afterSuperOnCreate(@Nullable Bundle savedInstanceState) {

    }


    @Override
    public void onBackPressed() {
        // Below API 21, back works only in the main process in out-of-process mode and is ignored
        // otherwise; on 21 and above it behaves normally.
        if (Build.VERSION.SDK_INT < 21) {
            if (VellezaMultidex.isHandleDexOptInOtherProcess) {
                if (isMainProcess)
                    super.onBackPressed();
            }
        } else
            super.onBackPressed();
    }
}

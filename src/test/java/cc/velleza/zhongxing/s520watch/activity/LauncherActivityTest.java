/*
 * Checks that the application is the app's own class, then times the splash screen. At 2900 ms the
 * splash is still open and nothing has been started; 100 ms later it is finishing and the login
 * screen comes next.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts on the splash, which gives way to the login screen after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void splashHandsOverToLoginAfterThreeSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VellezaApplication);
        // App.Companion.getApp() must be the same object Robolectric created as the application.
        assertTrue(cc.velleza.zhongxing.s520watch.base.App.Companion.getApp() == RuntimeEnvironment.getApplication());
        Activity splash = AppBoot.launch();
        assertTrue(splash instanceof LauncherActivity);

        AppBoot.waitMs(2900);
        assertFalse(splash.isFinishing());
        // peekNextStartedActivity leaves the queue as it is, so nothing is used up before the
        // later AppBoot.next.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        AppBoot.waitMs(100);
        assertTrue(splash.isFinishing());
        assertTrue(AppBoot.next() instanceof LoginActivity);
    }
}

/*
 * Covers the two ways a session ends or is renewed. Logging out from the settings starts the login
 * screen with the task cleared, leaves the saved account and auto-login box in place, and makes no
 * new login. Separately, the last operation time is moved back twenty minutes and any screen is
 * opened: the app then logs in again with the saved password, or, if the server cannot be reached,
 * logs out and sets LoginActivity.islogout. Teardown resets that flag and the last operation time,
 * because both are static.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static cc.velleza.zhongxing.s520watch.activity.LoginActivityTest.awaitThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Logging out from the settings, and the new login BaseActivity makes after the app was left idle. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /**
     * Twenty minutes in milliseconds, 1,200,000.
     */
    private static final long TWENTY_MINUTES = 20 * 60 * 1000L;
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        LoginActivity.islogout = false;
        // Static values are put back so that a backdated time or the logout flag cannot carry into
        // the next test.
        VellezaApplication.setLastOperateTime(0);
    }

    private static Intent awaitLoginIntent() throws InterruptedException {
        // Peeked rather than taken, so the intent stays queued for AppBoot.next.
        awaitThat(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen must be started with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return intent;
    }

    @Test
    public void logOutFromTheSettingsEndsTheSessionAndDoesNotLogInAgainByItself() throws Exception {
        LoginActivity first = LoginActivityTest.loginScreen();
        ((CheckBox) first.findViewById(R.id.login_cb_autoLogin)).setChecked(true);
        LoginActivityTest.type(first, "demo", "123456");
        first.findViewById(R.id.btn_login).performClick();
        // From the main screen to the settings, then the exit button.
        AppBoot.awaitNext(60000).findViewById(R.id.menu_setting).performClick();
        AppBoot.awaitNext(60000).findViewById(R.id.btn_exit).performClick();

        awaitLoginIntent();
        assertNull(VellezaConfig.getCurUser());
        LoginActivity login = (LoginActivity) AppBoot.next();
        assertEquals("demo", ((TextView) login.findViewById(R.id.userName)).getText().toString());
        // The auto-login box stays checked after logout, yet the checks below show no new login
        // follows.
        assertTrue(((CheckBox) login.findViewById(R.id.login_cb_autoLogin)).isChecked());
        AppBoot.settle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Still only the first login request after a second of settling.
        assertEquals(1, server.received("R_loginUser_V2").size());
    }

    @Test
    public void afterTwentyIdleMinutesTheUserIsLoggedInAgain() throws Exception {
        AppBoot.logIn("demo", "123456");
        // Backdating by exactly twenty minutes puts the app past its idle limit, so opening a
        // screen triggers the new login.
        VellezaApplication.setLastOperateTime(System.currentTimeMillis() - TWENTY_MINUTES);
        AppBoot.open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));

        awaitThat(() -> server.received("R_loginUser_V2").size() == 2);
        // The second request reuses the saved password.
        assertEquals("123456", server.received("R_loginUser_V2").get(1).get("PassWord").getAsString());
        // A successful new login refreshes the last operation time.
        awaitThat(() -> System.currentTimeMillis() - VellezaApplication.getLastOperateTime() < TWENTY_MINUTES);
        assertEquals("demo", VellezaConfig.getCurUser().LoginName);
        // A renewed session starts no login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void whenTheNewLoginFailsTheUserIsLoggedOut() throws Exception {
        AppBoot.logIn("demo", "123456");
        // The server is stopped before backdating, so the new login cannot succeed.
        server.stop(); // the platform can't be reached
        VellezaApplication.setLastOperateTime(System.currentTimeMillis() - TWENTY_MINUTES);
        AppBoot.open(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));

        awaitLoginIntent();
        assertNull(VellezaConfig.getCurUser());
        // A failed new login sets the logout flag as well as clearing the user.
        assertTrue(LoginActivity.islogout);
    }
}

/*
 * Covers the login screen against the local HTTP server and also provides helpers that the other
 * screen tests call. The loginScreen helper boots through the splash to a fresh login screen;
 * settings logs demo in and opens the settings; type fills both fields; awaitThat waits up to 60
 * s; and find searches a view tree. The tests check the login request, validation before sending,
 * remember and auto-login across restarts, and the account history popup. Other tests cover the
 * add-watch screen with a scanned QR code and the server picker, whose choice is saved and used by
 * the next login. Teardown resets the static logout flag, domain and login key, because tests in
 * this class and in LogoutTest change them.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.view.DataPickerDialog;
import cc.velleza.zhongxing.s520watch.view.LoopView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Log in (remember, auto-login, account history) and the server choice, on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        // Static state outlives a test, so it is put back here: the logout flag and the domain and
        // key that the server-choice test replaces.
        LoginActivity.islogout = false;
        VellezaConfig.setVariableDOMAIN("http://www.watch-server.example");
        VellezaConfig.setLoginKey("YOUR_LOGIN_KEY");
    }

    static void awaitThat(BooleanSupplier condition) throws InterruptedException {
        // Shared with the other screen tests, giving every wait the same 60 s limit.
        AppBoot.until("the screen to answer", condition, 60000);
    }

    /** The login screen as the app shows it after the splash. */
    static LoginActivity loginScreen() {
        AppBoot.wifiOn();
        AppBoot.launch();
        // Three seconds is the splash delay timed in LauncherActivityTest, after which the login
        // screen is the next started activity.
        AppBoot.waitMs(3000);
        return (LoginActivity) AppBoot.next();
    }

    /** Logs demo in and opens the settings from the menu. */
    static DeviceActivity settings() throws InterruptedException {
        // Used by InfoActivityTest to reach the settings from a fresh login.
        AppBoot.logIn("demo", "123456").findViewById(R.id.menu_setting).performClick();
        return (DeviceActivity) AppBoot.awaitNext(60000);
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    static void type(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
    }

    @Test
    public void logInLoadsTheWatchesAndOpensTheMainScreen() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney")); // summer time from October to April
        try {
            assertTrue(AppBoot.logIn("demo", "123456") != null);
        } finally {
            // Restored in finally, so a failing login cannot leave Sydney as the default zone for
            // later tests.
            TimeZone.setDefault(zone);
        }

        JsonObject sent = server.received("R_loginUser_V2").get(0);
        assertEquals("demo", sent.get("LoginName").getAsString());
        assertEquals("123456", sent.get("PassWord").getAsString());
        assertEquals("YOUR_LOGIN_KEY", sent.get("Key").getAsString());
        // The offset is in minutes and is computed for the current moment, so it matches whether
        // Sydney is on +600 (standard time) or +660 (summer time).
        assertEquals(TimeZone.getTimeZone("Australia/Sydney").getOffset(System.currentTimeMillis()) / 60000, sent.get("TimeOffsetMin").getAsInt());
        assertEquals("demo", server.received("R_GetBindDevicesByLoginName_V3").get(0).get("LoginName").getAsString());
        assertEquals("Demo parent", VellezaConfig.getCurUser().getUsername());
        assertEquals("123456", VellezaConfig.getCurUser().getPassWord());
        // The current device is expected to be the first of the two bindings stored below.
        assertEquals("86000000000011", VellezaConfig.getCurDeviceSerialnumber());
        assertEquals(2, VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Object.class).size());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsToldAndTheScreenStays() throws Exception {
        LoginActivity login = loginScreen();
        View button = login.findViewById(R.id.btn_login);

        // Both fields are empty, so the name check fires first.
        button.performClick();
        assertEquals(login.getString(R.string.tips_login_check_loginNameIsNull), ShadowToast.getTextOfLatestToast());
        // A password of a single space counts as empty.
        type(login, "demo", " ");
        button.performClick();
        assertEquals(login.getString(R.string.tips_login_check_passwordIsNull), ShadowToast.getTextOfLatestToast());
        // Neither rejected try may reach the server.
        assertTrue(server.received("R_loginUser_V2").isEmpty());

        type(login, "demo", "wrong");
        button.performClick();
        // A wrong password is only known once the server answers, so the toast is awaited.
        awaitThat(() -> login.getString(R.string.tips_username_or_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.received("R_loginUser_V2").size());
        // The failed login must stop before the device list is asked for, with no screen started
        // and no user kept.
        assertTrue(server.received("R_GetBindDevicesByLoginName_V3").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(VellezaConfig.getCurUser());
    }

    @Test
    public void withAutoLoginTheNextStartLogsInByItself() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.login_cb_autoLogin)).setChecked(true);
        // Checking auto-login also turns on remember.
        assertTrue(((CheckBox) login.findViewById(R.id.login_cb_remember)).isChecked());
        type(login, "demo", "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppBoot.awaitNext(60000) instanceof MainActivity);

        // Launching again mimics a new start: the saved account fills the fields and the main
        // screen opens without a tap.
        AppBoot.launch();
        AppBoot.waitMs(3000);
        LoginActivity again = (LoginActivity) AppBoot.next();
        assertEquals("demo", text(again, R.id.userName));
        assertEquals("123456", text(again, R.id.passWord));
        assertTrue(AppBoot.awaitNext(60000) instanceof MainActivity);
        // Two login requests in total, one for each start.
        assertEquals(2, server.received("R_loginUser_V2").size());
    }

    @Test
    public void withoutRememberTheAccountIsNotKept() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.login_cb_autoLogin)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.login_cb_remember)).setChecked(false);
        // Unchecking remember also clears auto-login.
        assertFalse(((CheckBox) login.findViewById(R.id.login_cb_autoLogin)).isChecked());
        type(login, "demo", "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppBoot.awaitNext(60000) instanceof MainActivity);

        LoginActivity again = loginScreen();
        assertEquals("", text(again, R.id.userName));
        assertEquals("", text(again, R.id.passWord));
        // The account list is not saved at all, so reading it gives null rather than an empty
        // list.
        assertNull(VellezaConfig.getList(VellezaConfig.Config.SimpleUserInfoList, Object.class));
        assertFalse(((CheckBox) again.findViewById(R.id.login_cb_remember)).isChecked());
        // Without auto-login nothing is started on its own.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theAccountHistoryFillsInAndForgetsAccounts() throws Exception {
        LoginActivity first = loginScreen();
        assertTrue(AppBoot.drawn(first).contains("Accounts"));
        first.findViewById(R.id.More_select).performClick();
        // With no saved accounts yet, the history button shows the no-data toast.
        assertEquals(first.getString(R.string.tips_no_data), ShadowToast.getTextOfLatestToast());
        // grandpa has no watch: told so, and the screen for adding one opens over this one.
        type(first, "grandpa", "654321");
        first.findViewById(R.id.btn_login).performClick();
        awaitThat(() -> first.getString(R.string.tips_no_device).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppBoot.next() instanceof AddWatchActivity);
        // The first login screen is still usable under the add-watch screen, so demo logs in from
        // it.
        type(first, "demo", "123456");
        first.findViewById(R.id.btn_login).performClick();
        assertTrue(AppBoot.awaitNext(60000) instanceof MainActivity);

        LoginActivity login = loginScreen();
        assertEquals("demo", text(login, R.id.userName));
        login.findViewById(R.id.More_select).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        // Both accounts are kept, demo at position 0 and grandpa at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View grandpa = list.getAdapter().getView(1, null, list);
        assertEquals("grandpa", ((TextView) grandpa.findViewById(R.id.textview)).getText().toString());
        // Tapping a row fills both fields from that account and closes the popup.
        grandpa.findViewById(R.id.textview).performClick();
        assertFalse(pop.isShowing());
        assertEquals("grandpa", text(login, R.id.userName));
        assertEquals("654321", text(login, R.id.passWord));

        login.findViewById(R.id.More_select).performClick();
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Deletes row 0, the demo account.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // After a delete the popup is shown again, now with the one remaining row.
        assertTrue(shown.isShowing());
        assertEquals(1, ((ListView) shown.getContentView()).getAdapter().getCount());

        LoginActivity restarted = loginScreen();
        // After a restart the name field holds grandpa, the only account left.
        assertEquals("grandpa", text(restarted, R.id.userName));
        restarted.findViewById(R.id.More_select).performClick();
        list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** An account with no watch gets the add-watch screen: a scanned code or its login button leads back to logging in. */
    @Test
    public void anAccountWithNoWatchAddsOneByScanningItsCodeOrLogsInAgain() throws Exception {
        LoginActivity login = loginScreen();
        type(login, "grandpa", "654321");
        login.findViewById(R.id.btn_login).performClick();
        AddWatchActivity add = (AddWatchActivity) AppBoot.awaitNext(60000);

        add.findViewById(R.id.Button_login).performClick();
        // The add screen's login button returns to the login screen with grandpa still filled in
        // and no user kept.
        assertEquals("grandpa", text((LoginActivity) AppBoot.next(), R.id.userName));
        assertNull(VellezaConfig.getCurUser());

        add.findViewById(R.id.Button_scanlogin).performClick();
        // The scan intent is kept so that the capture result can be handed back to the add screen
        // later.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        CaptureActivity capture = (CaptureActivity) AppBoot.next();
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("uncle", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is the width×height luma plane followed by half that many chroma bytes,
        // hence ×3/2; the chroma bytes stay zero.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i is pixel (i % width, i / width); with a width of 640, i = 641 is pixel (1,
            // 1). Dark QR modules become luma 0 and light ones 255.
            nv21[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
        }
        // Feeding the frame to the preview callback lets the capture screen decode it, after which
        // it finishes with the result.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        // The capture screen's result code and intent are delivered to the add screen the way the
        // platform would deliver them.
        shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The decoded text, uncle, ends up as the login name.
        assertEquals("uncle", text((LoginActivity) AppBoot.next(), R.id.userName));
    }

    @Test
    public void theChosenServerIsKeptAndTheNextLoginUsesIt() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_servername).performClick();
        // The picker only opens after the server list has been fetched.
        awaitThat(() -> ShadowDialog.getLatestDialog() instanceof DataPickerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        // The server-list request carries the current login key.
        assertEquals("YOUR_LOGIN_KEY", server.received("GetServerList").get(0).get("key").getAsString());
        LoopView wheel = find(picker.getWindow().getDecorView(), LoopView.class);
        assertEquals(0, wheel.getSelectedItemPosition());
        // Position 1 on the wheel is the Europe entry.
        wheel.setSelectedItemPosition(1);
        find(picker.getWindow().getDecorView(), Button.class, login.getString(android.R.string.ok)).performClick();

        assertEquals("Europe", text(login, R.id.tv_servername));
        // The choice is written to the settings as both host and key, which the restart below
        // depends on.
        assertEquals("http://eu.watch-server.example", VellezaConfig.getFromConfig(login, "main_host", String.class));
        assertEquals("EU_LOGIN_KEY", VellezaConfig.getFromConfig(login, "main_key", String.class));

        // The app starts anew: the choice comes back from the settings.
        VellezaConfig.setVariableDOMAIN(null);
        VellezaConfig.setLoginKey(null);
        LoginActivity again = loginScreen();
        assertEquals("Europe", text(again, R.id.tv_servername));
        type(again, "demo", "123456");
        again.findViewById(R.id.btn_login).performClick();
        assertTrue(AppBoot.awaitNext(60000) instanceof MainActivity);
        // The login after the restart sends the Europe key, and the domain becomes the Europe
        // host.
        assertEquals("EU_LOGIN_KEY", server.received("R_loginUser_V2").get(0).get("Key").getAsString());
        assertEquals("http://eu.watch-server.example", VellezaConfig.getVariableDOMAIN());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /**
     * Searches depth-first in pre-order and returns the first match, or null. A null text matches
     * any view of the type; a non-null text casts the view to TextView, so the type must then be a
     * TextView.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

/*
 * Drives the watch-binding flow under Robolectric against a server that records each request by
 * its method name, read back with received. Each test logs in. The bind helper then walks from the
 * map's watch popup through the scan screen to the bind screen, types a serial, taps bind and
 * waits for the answer dialog. The first test follows a successful bind through the dialog's
 * confirm button to a restarted main screen. The second test checks the screen's own serial check
 * and three refusal messages. tearDown pauses and stops whatever main holds, so main must point at
 * the live main screen when a test ends.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;

import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * A watch is bound by its serial from the map's watch list ("Add watch", the scan screen,
 * then the bind screen); the platform's answer is told, and a new watch makes the map reload.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest {

    /**
     * Fourteen-digit serial that the server binds for "demo"; the first test expects it to appear
     * on the map as "New watch".
     */
    private static final String NEW_WATCH = "86000000000037";
    private StandInServer s;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so the received lists and counts of one test do not carry
        // into the next.
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        // the map page's refresh timer stops as the app leaves the screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pause comes before stop, as the activity lifecycle orders them; the first test rebinds
        // main to the reloaded screen, so the screen on top is the one stopped.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        s.stop();
    }

    @Test
    public void aWatchBoundBySerialBecomesTheCurrentOneAndTheMapReloads() throws Exception {
        main = AppBoot.logIn("demo", "123456");
        // Lets the login's follow-up work run for a moment before the watch popup is opened.
        AppBoot.settle(500);
        AlertDialog answer = bind(main, NEW_WATCH);
        // The bind request carries the login name, the serial, a default name built as login name,
        // underscore and serial (here "demo_86000000000037"), and an empty UserAuthorizationP.
        JsonObject sent = s.received("R_BindDevice_V3").get(0);
        assertEquals("demo", sent.get("LoginName").getAsString());
        assertEquals(NEW_WATCH, sent.get("Serialnumber").getAsString());
        assertEquals("demo_" + NEW_WATCH, sent.get("Name").getAsString());
        assertEquals("", sent.get("UserAuthorizationP").getAsString());
        assertEquals(main.getString(R.string.tips_bind_successed), message(answer));

        // Counts watch-list loads before confirming, so the check below proves that exactly one
        // more load follows the confirm.
        int loads = s.received("R_GetBindDevicesByLoginName_V3").size();
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppBoot.settle(100);
        // Confirming asks for MainActivity again; getNextStartedActivity gives the requested
        // intent, not a running screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        AppBoot.until("the new watch current", () -> NEW_WATCH.equals(VellezaConfig.getCurDeviceSerialnumber()), 30000);
        assertEquals(loads + 1, s.received("R_GetBindDevicesByLoginName_V3").size());
        // Three stored binds after the reload: the account's two watches plus the new one.
        assertEquals(3, VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, cc.velleza.zhongxing.s520watch.entity.Device_Bind.class).size());
        // Waits for a different MainActivity instance to be on top, then rebinds main to it so
        // that the name check and tearDown use the live screen.
        AppBoot.until("the reloaded main screen", () -> RunningTaskUtils.getCurrentRunningActivity() instanceof MainActivity
                && RunningTaskUtils.getCurrentRunningActivity() != main, 30000);
        main = (MainActivity) RunningTaskUtils.getCurrentRunningActivity();
        AppBoot.until("the new watch's name on the map", () -> "New watch".equals(
                ((TextView) main.findViewById(R.id.device_name)).getText().toString()), 30000);
    }

    @Test
    public void thePlatformsAnswerIsToldAndAWrongSerialIsNotSent() throws Exception {
        main = AppBoot.logIn("uncle", "222222");
        AppBoot.settle(500);
        BindDeviceActivity screen = openBindScreen(main);
        ((EditText) screen.findViewById(R.id.et_serialnumber)).setText("8600000000004");
        screen.findViewById(R.id.btn_bind).performClick();
        assertEquals(main.getString(R.string.hint_intput_correct_serinumber), ShadowToast.getTextOfLatestToast());
        assertTrue(s.received("R_BindDevice_V3").isEmpty());

        // Each refusal opens a fresh bind screen: an unknown serial, a serial uncle already has,
        // and one bound by demo, whose message has its "@" replaced by that login name.
        AlertDialog answer = bind(main, "99999999999999");
        assertEquals(main.getString(R.string.tips_device_not_exist), message(answer));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer = bind(main, "86000000000045");
        assertEquals(main.getString(R.string.tips_the_device_has_bound), message(answer));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer = bind(main, "86000000000011");
        assertEquals(main.getString(R.string.tips_the_device_has_bound_by_other).replace("@", "demo"), message(answer));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // All three refused serials reached the server; the short one did not.
        assertEquals(3, s.received("R_BindDevice_V3").size());
        // After the refusals, the current watch is 86000000000045, the serial uncle already had
        // bound.
        assertEquals("86000000000045", VellezaConfig.getCurDeviceSerialnumber());
    }

    /** From the map: the watch list's last row, the scan screen's bind button, the bind screen. */
    private static BindDeviceActivity openBindScreen(MainActivity main) throws InterruptedException {
        // Opens the watch popup from the map.
        main.findViewById(R.id.layout_son_button).performClick();
        AppBoot.settle(200);
        // The popup is read through Robolectric's shadow application, because it is not part of
        // the activity's view tree.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView_device);
        // The last row is the add-watch entry, which comes after one row per bound watch.
        int last = list.getCount() - 1;
        // performItemClick needs a row view, so one is built from the adapter with no view to
        // reuse.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, list.getItemIdAtPosition(last));
        Activity scan = AppBoot.awaitNext(10000);
        assertTrue(scan instanceof ScanningBindDeviceActivity1);
        scan.findViewById(R.id.btn_bind).performClick();
        // The scan screen finishes as it hands over to the bind screen.
        assertTrue(scan.isFinishing());
        return (BindDeviceActivity) AppBoot.awaitNext(10000);
    }

    /** Types the serial on a newly opened bind screen, taps "bind" and gives the answer's dialog. */
    private AlertDialog bind(MainActivity main, String serial) throws InterruptedException {
        BindDeviceActivity screen = openBindScreen(main);
        // Request count before tapping; the wait below needs a new request as well as a showing
        // dialog, so a dialog left from an earlier attempt cannot end it early.
        int sent = s.received("R_BindDevice_V3").size();
        ((EditText) screen.findViewById(R.id.et_serialnumber)).setText(serial);
        screen.findViewById(R.id.btn_bind).performClick();
        AppBoot.until("the platform's answer", () -> s.received("R_BindDevice_V3").size() > sent && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 30000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // The message is read from the platform's android.R.id.message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}

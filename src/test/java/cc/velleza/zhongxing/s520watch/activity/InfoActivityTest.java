/*
 * Edits the logged-in user's details on the info screen and checks both the UpdateUserInfo request
 * and the user kept by VellezaConfig. The open helper goes through LoginActivityTest.settings, so
 * each test starts from a fresh login as demo. The nextDay helper drives the date picker dialog
 * and then idles the main looper so its dismiss listener has run before the caller reads the
 * birthday. Edit mode must be switched on with the setting button before the birthday can be
 * changed at all. A phone number in the wrong format is stopped on the screen.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static cc.velleza.zhongxing.s520watch.activity.LoginActivityTest.awaitThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.view.DateTimePickerDialog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The user's details edited from the settings, the birthday on the date picker. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The sex spinner selects as on a phone: its listener hears of it after layout
        // (Robolectric's default calls it at once, with no item view yet).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        // Cleared so the spinner setting does not carry over into later test classes run in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /**
     * Logs demo in and opens the settings through the shared helper, then taps the user-info row.
     */
    private static InfoActivity open() throws InterruptedException {
        LoginActivityTest.settings().findViewById(R.id.layout_user_info).performClick();
        return (InfoActivity) AppBoot.next();
    }

    /** Taps the birthday, turns the day wheel by one and taps OK (or cancel). */
    private static void nextDay(InfoActivity screen, boolean ok) {
        screen.findViewById(R.id.item_birthday).performClick();
        DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Moves the day wheel one place on; from the demo birthday 1985-05-01 this gives
        // 1985-05-02 once OK is tapped.
        picker.mDateTimePicker.date.setSelectedItemPosition(picker.mDateTimePicker.date.getSelectedItemPosition() + 1);
        // The button is found by its text, the platform's own OK or cancel string.
        LoginActivityTest.find(picker.getWindow().getDecorView(), Button.class, screen.getString(ok ? android.R.string.ok : android.R.string.cancel)).performClick();
        assertFalse(picker.isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener
    }

    @Test
    public void theEditedDetailsAreSentAndKept() throws Exception {
        InfoActivity screen = open();
        // These are the demo account's details as the server returns them at login.
        assertTrue(AppBoot.texts(screen).containsAll(Arrays.asList("demo", "1985-05-01", "Demo parent", "Female", "13800000000")));
        // Turns on edit mode; the second test shows that a birthday tap does nothing without it.
        screen.findViewById(R.id.id_tvSetting).performClick();
        nextDay(screen, true);
        assertEquals("1985-05-02", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("Mum's");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13811112222");
        ((Spinner) screen.findViewById(R.id.spinner_sex)).setSelection(1);
        screen.findViewById(R.id.id_tvConfirm).performClick();
        // Confirm sends the update, and the request is read only after the screen has finished.
        awaitThat(screen::isFinishing);

        JsonObject sent = server.received("UpdateUserInfo").get(0);
        assertEquals("demo", sent.get("LoginName").getAsString());
        assertEquals("Mum's", sent.get("Username").getAsString());
        assertEquals("13811112222", sent.get("Phone").getAsString());
        assertEquals("male", sent.get("Sex").getAsString());
        assertEquals("1985-05-02", sent.get("Birthday").getAsString());
        // The user held in VellezaConfig must change too, not just the outgoing request.
        VellezaUser user = VellezaConfig.getCurUser();
        assertEquals("Mum's", user.getUsername());
        assertEquals("male", user.Sex);
        assertEquals("1985-05-02", user.Birthday);
    }

    @Test
    public void outsideEditModeOrOnCancelTheBirthdayStaysAndABadPhoneIsNotSent() throws Exception {
        InfoActivity screen = open();
        screen.findViewById(R.id.item_birthday).performClick();
        // Before edit mode is on, a birthday tap opens no date picker.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DateTimePickerDialog);
        screen.findViewById(R.id.id_tvSetting).performClick();
        // The wheel is turned but cancel is tapped, so the birthday must stay at 1985-05-01.
        nextDay(screen, false);
        assertEquals("1985-05-01", ((TextView) screen.findViewById(R.id.tv_birthday)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_phone)).setText("12345");
        screen.findViewById(R.id.id_tvConfirm).performClick();
        // Five digits fail the phone check, and the toast shows the invalid-format tip.
        assertEquals(screen.getString(R.string.tips_invalid_phone_format), ShadowToast.getTextOfLatestToast());
        AppBoot.settle(300);
        // Checked only after AppBoot.settle(300), so a request made late would still be counted.
        assertTrue(server.received("UpdateUserInfo").isEmpty());
        assertFalse(screen.isFinishing());
    }
}

/*
 * Tests the school-times page reached through the attendance page's gear: the arrival and leave
 * times, the two attendance switches, and the alarm page opened from it. openSchoolTimes opens
 * both pages and waits for the watch's times to show, and pickTime drives the time picker that a
 * row opens. await returns the first request the server received for an API, so each test checks
 * what was sent. Coming back to the page checks that the page shows the watch's new values.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** School arrival and leave times, the attendance switches, and the alarm page reached from them. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCheckTimeFragmentTest {
    /**
     * A fresh server for each test, so the received lists start empty.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    /** Logs in, opens attendance from the menu and its settings (the gear), and waits for the watch's times. */
    private static View openSchoolTimes(final MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_school_check).performClick();
        AppBoot.until("attendance page", () -> top(main) instanceof SchoolCheckFragment, 20000);
        main.findViewById(R.id.imagebut_nav_setting).performClick();
        AppBoot.until("school times page", () -> top(main) instanceof SchoolCheckTimeFragment, 20000);
        final View page = ((SchoolCheckTimeFragment) top(main)).getView();
        // 07:30 is the seeded arrival time, so seeing it shows that the watch's times have
        // arrived.
        AppBoot.until("times shown", () -> "07:30".equals(((TextView) page.findViewById(R.id.start_time)).getText().toString()), 20000);
        return page;
    }

    /**
     * Expects the row's click to open a TimePickerDialog as the latest dialog; it sets the time
     * and presses OK.
     */
    private static void pickTime(View row, int hour, int minute) {
        row.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns only the first request to the API, so a later call for the same API returns that
     * same one.
     */
    private JsonObject await(final String api) throws InterruptedException {
        AppBoot.until(api, () -> !server.received(api).isEmpty(), 20000);
        return server.received(api).get(0);
    }

    @Test
    public void timesAndSwitchesAreShownAndSent() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        View page = openSchoolTimes(main);
        assertEquals("16:30", ((TextView) page.findViewById(R.id.leave_time)).getText().toString());
        SwitchView noti = (SwitchView) page.findViewById(R.id.switch_first);
        SwitchView rfid = (SwitchView) page.findViewById(R.id.switch_two);
        // Both switches start on, from the seed.
        assertTrue(noti.getSwitchStatus());
        assertTrue(rfid.getSwitchStatus());

        pickTime(page.findViewById(R.id.layout_enter), 7, 5);
        // The label changes at once, before the update request is awaited.
        assertEquals("07:05", ((TextView) page.findViewById(R.id.start_time)).getText().toString());
        JsonObject enter = await("SHX520UpdateEnterCampusTime");
        assertEquals("86000000000011", enter.get("Serialnumber").getAsString());
        assertEquals("07:05", enter.get("EnterTime").getAsString());
        // The success toast follows the server's reply, so it is awaited.
        AppBoot.until("success told", () -> main.getString(R.string.tips_data_operation_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        pickTime(page.findViewById(R.id.layout_leave), 17, 40);
        assertEquals("17:40", await("SHX520UpdateLeaveCampusTime").get("LeaveTime").getAsString());

        noti.performClick();
        // Turning notifications off sends type "00", and turning RFID off sends Flag false.
        assertEquals("00", await("SHX520CowNotiControl").get("type").getAsString());
        rfid.performClick();
        assertFalse(await("SHX520RFIDControl").get("Flag").getAsBoolean());

        // Coming back to the page shows what the watch now holds.
        main.findViewById(R.id.imagebut_nav_setting).performClick();
        // The new page must have a view other than the old one, so the old page's values are not
        // read again.
        AppBoot.until("school times page again", () -> top(main) instanceof SchoolCheckTimeFragment && top(main).getView() != page, 20000);
        View again = ((SchoolCheckTimeFragment) top(main)).getView();
        AppBoot.until("new times shown", () -> "17:40".equals(((TextView) again.findViewById(R.id.leave_time)).getText().toString()), 20000);
        assertEquals("07:05", ((TextView) again.findViewById(R.id.start_time)).getText().toString());
        // Both switches now show off, as set above.
        assertFalse(((SwitchView) again.findViewById(R.id.switch_first)).getSwitchStatus());
        assertFalse(((SwitchView) again.findViewById(R.id.switch_two)).getSwitchStatus());
    }

    @Test
    public void anAlarmEditedFromSchoolTimesIsSaved() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        View page = openSchoolTimes(main);
        page.findViewById(R.id.layout_setting_alarm).performClick();
        AppBoot.until("alarm page", () -> top(main) instanceof SchoolCheckFragment2, 20000);
        View alarms = ((SchoolCheckFragment2) top(main)).getView();
        final ListView list = (ListView) alarms.findViewById(R.id.listView_settingalarm);
        // One alarm row is expected from the watch's data.
        AppBoot.until("alarms shown", () -> list.getAdapter() != null && list.getChildCount() == 1, 20000);

        // Tapping the row opens its edit dialog, which shows the alarm's time 07:00.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView time = (TextView) dialog.findViewById(R.id.textview_alarm_times);
        assertEquals("07:00", time.getText().toString());
        // The dialog's time text opens the same picker the school rows use.
        pickTime(time, 6, 45);
        assertEquals("06:45", time.getText().toString());
        // The alarm's switch is tapped before OK.
        dialog.findViewById(R.id.switchView_alarm).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's OK button.
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm button sends the alarms and returns to the school times.
        alarms.findViewById(R.id.button_setting).performClick();
        AppBoot.until("back to school times", () -> top(main) instanceof SchoolCheckTimeFragment, 20000);
        // The alarms are nested in SHX520AlarmClock, whose _id is the watch's serial; the first
        // entry is the edited one, whose minute sits under the key s.
        JsonObject clock = await("SHX5200SetAlarmclock").getAsJsonObject("SHX520AlarmClock");
        assertEquals("86000000000011", clock.get("_id").getAsString());
        JsonObject alarm = clock.getAsJsonArray("SHX520AlarmClockEntity").get(0).getAsJsonObject();
        assertEquals(6, alarm.get("h").getAsInt());
        assertEquals(45, alarm.get("s").getAsInt());
        assertEquals(0, alarm.get("mode").getAsInt());
        assertEquals(1, alarm.get("index").getAsInt());
        assertEquals("Get up", alarm.get("remork").getAsString());
    }

    @Test
    public void confirmingTheAlarmsBeforeTheyHaveLoadedSendsNothing() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        View page = openSchoolTimes(main);
        page.findViewById(R.id.layout_setting_alarm).performClick();
        // The page is made at once; the watch's alarms can only arrive once the main looper runs.
        main.getSupportFragmentManager().executePendingTransactions();
        // Tapped before the main looper has run, so the watch's alarms have not loaded yet.
        top(main).getView().findViewById(R.id.button_setting).performClick();
        AppBoot.until("alarms asked for", () -> !server.received("SHX520Getalarmclock").isEmpty(), 20000);
        // After the alarms are asked for, a further second gives any set request time to arrive
        // before none is asserted.
        AppBoot.settle(1000);
        assertEquals(0, server.received("SHX5200SetAlarmclock").size());
    }
}

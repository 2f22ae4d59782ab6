/*
 * Tests the daily reminders of the watch "Tom" against a server that records each request.
 * openReminders logs in as demo, selects Tom in the map's watch popup, opens settings and then
 * reminders, and waits until the listed reminder "Read a book" appears. The main test adds a
 * reminder and edits the existing one through EditDailyRemindersActivity, then switches a row. It
 * saves the list with one SHX5200SetAlarmclock_V2 request, then deletes a row, which sends the
 * shortened list in a second request. edit passes the edit screen's result back to the list with
 * receiveResult, because the test never returns control to the list on its own.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The daily reminders of a 4G watch, listed, added, edited, switched and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DailyRemindersActivityTest {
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

    /** Logs in, picks the 4G watch "Tom" in the map's watch list, and opens settings, then daily reminders. */
    private static DailyRemindersActivity openReminders() throws InterruptedException {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.layout_son_button).performClick();
        PopupWindow watches = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) watches.getContentView().findViewById(R.id.listView_device);
        ListAdapter adapter = list.getAdapter();
        // Stops before the last row, the add-watch entry, so only bound watches are matched by
        // name.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if ("Tom".equals(((Device_Bind) adapter.getItem(i)).Dev.DeviceName)) {
                // A null row view is passed; the position alone selects Tom.
                list.performItemClick(null, i, i);
            }
        }
        main.findViewById(R.id.menu_setting).performClick();
        DeviceActivity settings = (DeviceActivity) AppBoot.awaitNext(20000);
        // The reminders entry is shown for Tom, while DeviceActivityTest checks that it is hidden
        // for Lily.
        assertTrue(settings.findViewById(R.id.layout_daily_reminders).isShown());
        settings.findViewById(R.id.layout_daily_reminders).performClick();
        final DailyRemindersActivity reminders = (DailyRemindersActivity) AppBoot.awaitNext(20000);
        // texts gives the strings shown on the screen; the wait ends once the server's reminder
        // has been listed.
        AppBoot.until("reminders shown", () -> AppBoot.texts(reminders).contains("Read a book"), 20000);
        return reminders;
    }

    /** Opens the edit screen that a tap started, sets it as the user does, taps done and hands its answer back. */
    private static void edit(Activity reminders, int hour, int minute, String remark) {
        // The wheel positions are used as values, so positions 9 and 15 come back as hour 9 and
        // minute 15 in the save below.
        EditDailyRemindersActivity edit = (EditDailyRemindersActivity) AppBoot.next();
        ((WheelPicker) edit.findViewById(R.id.hour)).setSelectedItemPosition(hour);
        ((WheelPicker) edit.findViewById(R.id.min)).setSelectedItemPosition(minute);
        ((EditText) edit.findViewById(R.id.et_remark)).setText(remark);
        edit.findViewById(R.id.id_tvRight).performClick();
        assertTrue(edit.isFinishing());
        // Delivers the edit screen's result code and data to the list, as if the edit screen had
        // returned.
        shadowOf(reminders).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Waits for exactly count save requests and returns the list from the latest one; every save
     * names the watch by "_id" and carries every reminder, not just the changed one.
     */
    private JsonArray awaitSaved(final int count) throws InterruptedException {
        AppBoot.until("saved", () -> server.received("SHX5200SetAlarmclock_V2").size() == count, 20000);
        JsonObject clock = server.received("SHX5200SetAlarmclock_V2").get(count - 1).getAsJsonObject("SHX520AlarmClock");
        assertEquals("86000000000029", clock.get("_id").getAsString());
        return clock.getAsJsonArray("SHX520AlarmClockEntity");
    }

    private static View row(DailyRemindersActivity reminders, int position) {
        RecyclerView list = (RecyclerView) reminders.findViewById(R.id.mRecyclerView);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and this
        // line would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void remindersAreAddedEditedSwitchedSavedAndDeleted() throws Exception {
        DailyRemindersActivity reminders = openReminders();
        // Opening the screen read the reminders for Tom's serial.
        assertEquals("86000000000029", server.received("SHX520Getalarmclock").get(0).get("Serialnumber").getAsString());
        assertTrue(AppBoot.texts(reminders).contains("20:30"));

        reminders.findViewById(R.id.imageButton_setting).performClick();
        edit(reminders, 9, 15, "Drink water");
        AppBoot.until("new reminder shown", () -> AppBoot.texts(reminders).contains("Drink water"), 20000);
        assertTrue(AppBoot.texts(reminders).contains("09:15"));

        // Row 0 is the existing reminder; the save below lists it first and the added one second.
        row(reminders, 0).findViewById(R.id.content).performClick();
        edit(reminders, 21, 0, "Read two books");
        AppBoot.until("edited reminder shown", () -> AppBoot.texts(reminders).contains("Read two books"), 20000);
        // Switches row 1, the added reminder; the save below sends it with isUseable true.
        row(reminders, 1).findViewById(R.id.switch_daily_reminders).performClick();

        // Position 2, after the two reminders, holds the save button as the first child of its
        // first child, so this path depends on that row's layout.
        View save = ((ViewGroup) ((ViewGroup) row(reminders, 2)).getChildAt(0)).getChildAt(0);
        save.performClick();
        JsonArray saved = awaitSaved(1);
        assertEquals(2, saved.size());
        JsonObject first = saved.get(0).getAsJsonObject();
        // "remork", "h" and "s" are the field names as sent, with "h" the hour and "s" the minute:
        // 21:00 here and 9:15 for the added one.
        assertEquals("Read two books", first.get("remork").getAsString());
        assertEquals(21, first.get("h").getAsInt());
        assertEquals(0, first.get("s").getAsInt());
        JsonObject added = saved.get(1).getAsJsonObject();
        assertEquals("Drink water", added.get("remork").getAsString());
        assertEquals(9, added.get("h").getAsInt());
        assertEquals(15, added.get("s").getAsInt());
        assertEquals(1, added.get("mode").getAsInt());
        assertTrue(added.get("isUseable").getAsBoolean());
        AppBoot.until("saved told", () -> reminders.getString(R.string.tips_save_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // right_menu_1 deletes row 0, the edited reminder, and the list is saved again with one
        // entry left.
        row(reminders, 0).findViewById(R.id.right_menu_1).performClick();
        JsonArray left = awaitSaved(2);
        assertEquals(1, left.size());
        assertEquals("Drink water", left.get(0).getAsJsonObject().get("remork").getAsString());
        AppBoot.until("deleted told", () -> reminders.getString(R.string.tips_delete_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(AppBoot.texts(reminders).contains("Read two books"));
    }

    @Test
    public void aReminderNeedsARemark() throws Exception {
        DailyRemindersActivity reminders = openReminders();
        reminders.findViewById(R.id.imageButton_setting).performClick();
        EditDailyRemindersActivity edit = (EditDailyRemindersActivity) AppBoot.next();
        ((EditText) edit.findViewById(R.id.et_remark)).setText("   ");
        edit.findViewById(R.id.id_tvRight).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.tips_daily_reminders_not_be_null), ShadowToast.getTextOfLatestToast());
    }
}

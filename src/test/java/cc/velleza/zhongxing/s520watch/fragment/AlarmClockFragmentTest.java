/*
 * Drives the alarm-clock page end to end under Robolectric, with a StandInServer used as the HTTP
 * proxy. The test logs in, opens the page, changes one alarm's time, flips two switches and saves,
 * then checks the request body the server captured. Opening the page again checks that it fetches
 * the alarms again and shows the saved time.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The watch's eight alarm clocks, read, edited, switched and saved. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockFragmentTest {
    /**
     * Started before and stopped after each test, so captured requests never carry over between
     * tests.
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

    /**
     * Waits for an AlarmClockFragment whose root view differs from before, so a second opening
     * waits for the rebuilt page instead of returning the old list; the first opening passes null.
     */
    private static ListView openAlarms(final MainActivity main, final ListView before) throws InterruptedException {
        main.findViewById(R.id.menu_alarm_clocks).performClick();
        AppBoot.until("alarm page", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
            return page instanceof AlarmClockFragment && page.getView() != before;
        }, 20000);
        final ListView list = (ListView) ((AlarmClockFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment_listitem)).getView();
        // More than two children means the rows are laid out, not only that the adapter is set.
        AppBoot.until("alarms shown", () -> list.getAdapter() != null && list.getChildCount() > 2, 20000);
        return list;
    }

    @Test
    public void alarmsAreReadEditedSwitchedAndSaved() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        ListView list = openAlarms(main, null);
        // The watch's one alarm, then blank slots up to eight, and the save button below.
        assertEquals(9, list.getAdapter().getCount());
        List<String> texts = AppBoot.texts(main);
        assertTrue(texts.contains("07:00"));
        assertTrue(texts.contains("Get up"));
        assertTrue(texts.contains("00:00"));

        // Tapping row 1, the first blank slot, opens a TimePickerDialog; confirming 21 and 5 there
        // makes the row show "21:05".
        list.performItemClick(list.getChildAt(1), 1, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppBoot.until("new time shown", () -> AppBoot.texts(main).contains("21:05"), 20000);
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) list.getChildAt(1)).getChildAt(1).performClick();

        ((ViewGroup) list.getAdapter().getView(8, null, list)).getChildAt(0).performClick();
        // The first child of the ninth adapter row, clicked just above, is the save button; it
        // sends SHX5200SetAlarmclock, and this waits until the server has captured that request.
        AppBoot.until("saved", () -> !server.received("SHX5200SetAlarmclock").isEmpty(), 20000);
        JsonObject clock = server.received("SHX5200SetAlarmclock").get(0).getAsJsonObject("SHX520AlarmClock");
        assertEquals("86000000000011", clock.get("_id").getAsString());
        JsonArray alarms = clock.getAsJsonArray("SHX520AlarmClockEntity");
        assertEquals(8, alarms.size());
        for (int i = 0; i < 8; i++) {
            // Every slot is sent, numbered 1 to 8 in list order, blank ones included.
            assertEquals(i + 1, alarms.get(i).getAsJsonObject().get("index").getAsInt());
        }
        JsonObject first = alarms.get(0).getAsJsonObject();
        assertEquals(7, first.get("h").getAsInt());
        // The first alarm's switch was flipped, which leaves its mode at 0; the second was flipped
        // to mode 1, with its minute in the field named s.
        assertEquals(0, first.get("mode").getAsInt());
        JsonObject second = alarms.get(1).getAsJsonObject();
        assertEquals(21, second.get("h").getAsInt());
        assertEquals(5, second.get("s").getAsInt());
        assertEquals(1, second.get("mode").getAsInt());
        AppBoot.until("success told", () -> main.getString(R.string.tips_data_operation_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // The page read again shows the saved alarms.
        openAlarms(main, list);
        assertTrue(AppBoot.texts(main).contains("21:05"));
        // Each opening of the page fetches with SHX520Getalarmclock, so two openings give two
        // requests.
        assertEquals(2, server.received("SHX520Getalarmclock").size());
    }
}

/*
 * Tests the page for the watch's timed power on and off, reached from the map page's menu through
 * the device settings page. openTimingPower waits until the four time wheels show the expected
 * values. wheels collects those wheels from the view tree, and awaitSent waits for the n-th
 * SHX520SetSleepTime request. Each test starts its own server because the second one loads a seed
 * file edited to mark the watch offline.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.view.DateTimePicker;
import cc.velleza.zhongxing.s520watch.view.LoopView;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The watch's timed power on and off. */
@RunWith(RobolectricTestRunner.class)
public class TimingPowerManageActivityTest {
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** From the menu's settings to the timed power page, once it shows the watch's times (hour:minute, on then off). */
    private static TimingPowerManageActivity openTimingPower(MainActivity main, int... times) throws InterruptedException {
        main.findViewById(R.id.menu_setting).performClick();
        DeviceActivity settings = (DeviceActivity) AppBoot.awaitNext(20000);
        // The timing entry must be visible on the settings page before it is tapped.
        assertTrue(settings.findViewById(R.id.layout_timing_set).isShown());
        settings.findViewById(R.id.layout_timing_set).performClick();
        final TimingPowerManageActivity page = (TimingPowerManageActivity) AppBoot.awaitNext(20000);
        // Polls until wheel i sits at times[i], so times needs at least four values. For example,
        // 7, 0, 22, 0 means on at 07:00 and off at 22:00.
        AppBoot.until("times shown", () -> {
            List<LoopView> wheels = wheels(page);
            for (int i = 0; i < 4; i++) {
                if (wheels.get(i).getSelectedItemPosition() != times[i]) {
                    return false;
                }
            }
            return true;
        }, 20000);
        return page;
    }

    /** The hour and minute wheels of power on, then of power off. */
    private static List<LoopView> wheels(View view, List<LoopView> found) {
        // A depth-first walk in layout order gives on-hour, on-minute, off-hour, off-minute.
        // DateTimePicker's date wheels are skipped so they cannot shift these positions.
        if (view instanceof LoopView && !(view instanceof DateTimePicker.DateWheel)) {
            found.add((LoopView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<LoopView> wheels(TimingPowerManageActivity page) {
        return wheels(page.getWindow().getDecorView(), new ArrayList<LoopView>());
    }

    private static View saveButton(TimingPowerManageActivity page) {
        // The save button is the last child of the parent that holds the switch. The cast throws
        // if that child is not a Button.
        ViewGroup content = (ViewGroup) page.findViewById(R.id.switch_sleep).getParent();
        return (Button) content.getChildAt(content.getChildCount() - 1);
    }

    private JsonObject awaitSent(final int count) throws InterruptedException {
        // count is 1-based. It waits until exactly count requests have arrived and returns the
        // latest one, so an extra request makes the wait time out.
        AppBoot.until("sent", () -> server.received("SHX520SetSleepTime").size() == count, 20000);
        JsonObject sent = server.received("SHX520SetSleepTime").get(count - 1);
        assertEquals("86000000000011", sent.get("Serialnumber").getAsString());
        return sent;
    }

    private static void assertTimes(JsonObject sent, int flag, int openHour, int openMin, int closeHour, int closeMin) {
        // The flag follows the switch: 0 while timed power is off, 1 once it is switched on, as
        // the two sends in the first test show.
        assertEquals(flag, sent.get("flag").getAsInt());
        assertEquals(openHour, sent.get("OpenHour").getAsInt());
        assertEquals(openMin, sent.get("OpenMin").getAsInt());
        assertEquals(closeHour, sent.get("CloseHour").getAsInt());
        assertEquals(closeMin, sent.get("CloseMin").getAsInt());
    }

    @Test
    public void timesAreSavedAndTimedPowerSwitchedOn() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        MainActivity main = AppBoot.logIn("demo", "123456");
        TimingPowerManageActivity page = openTimingPower(main, 7, 0, 22, 0);
        SwitchView timed = (SwitchView) page.findViewById(R.id.switch_sleep);
        // The seeded watch starts with timed power switched off.
        assertFalse(timed.getSwitchStatus());

        List<LoopView> wheels = wheels(page);
        // A wheel's position is its value: position 6 sends OpenHour 6, and 30 sends OpenMin 30,
        // as assertTimes confirms below.
        wheels.get(0).setSelectedItemPosition(6);
        wheels.get(1).setSelectedItemPosition(30);
        wheels.get(2).setSelectedItemPosition(21);
        wheels.get(3).setSelectedItemPosition(45);
        saveButton(page).performClick();
        assertTimes(awaitSent(1), 0, 6, 30, 21, 45);
        AppBoot.until("success told", () -> page.getString(R.string.tips_data_operation_success).equals(ShadowToast.getTextOfLatestToast()), 20000);
        page.findViewById(R.id.ib_back).performClick();
        // Back finishes the page, so the next openTimingPower opens a fresh page that has to load
        // the saved times.
        assertTrue(page.isFinishing());

        // Opened again, the page shows the saved times; switched on, they are sent with the flag set.
        TimingPowerManageActivity again = openTimingPower(main, 6, 30, 21, 45);
        ((SwitchView) again.findViewById(R.id.switch_sleep)).performClick();
        // The switch press alone sends a second request, with the saved times and flag 1.
        assertTimes(awaitSent(2), 1, 6, 30, 21, 45);
    }

    @Test
    public void anOfflineWatchIsNotSent() throws Exception {
        // Reads the default seed, marks the first device's LastLocation as not online, and writes
        // the result to a temp file for the server to load.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("LastLocation").addProperty("IsOnline", false);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(0, 0, file);
        server.useAsHttpProxy();
        MainActivity main = AppBoot.logIn("demo", "123456");
        TimingPowerManageActivity page = openTimingPower(main, 7, 0, 22, 0);
        saveButton(page).performClick();
        // The offline toast shows at once, and no request is sent.
        assertEquals(page.getString(R.string.device_isonline), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("SHX520SetSleepTime").isEmpty());
        Files.delete(file);
    }
}

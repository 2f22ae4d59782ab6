/*
 * Tests the device settings hub against a server that records each request; openSettings opens it
 * from the menu and waits until the watch's data fills the first number field. The first test
 * works on Lily, the watch that is current after logging in as demo. It renames Lily through a
 * popup, toggles the firewall and fall-off alarm, checks that the name and alarm state hold after
 * reopening, runs a factory reset and opens timed power. The second test selects Tom from the
 * device list, checks which entries show, locks the keys and follows each link. The third test
 * turns off three alarm filters one at a time and then push, and checks that all of them are read
 * back on reopening.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The device settings hub, opened from the menu's settings entry (rename, firewall,
 * fall-off alarm, factory reset, validity date; key lock and the 4G watch's entries; the links to
 * the other pages); push on/off and the alarm filters.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hubRenamesTheWatchSetsItsFirewallAndFallOffAlarmAndResetsIt() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        DeviceActivity device = openSettings(main);
        // The validity date comes from the server after the hub opens, so it is waited for
        // separately.
        AppBoot.until("validity date shown", () -> AppBoot.texts(device).contains("Valid until: 2030-12-31"), 20000);
        List<String> shown = AppBoot.texts(device);
        // Lily's hub shows firewall, timed power and protection alerts, and hides daily reminders
        // and watch lock.
        assertTrue(shown.containsAll(List.of("Lily", "Firewall", "Timed power", "Protection alerts")));
        assertFalse(shown.contains("Daily reminders") || shown.contains("Watch lock"));

        device.findViewById(R.id.button_pull_open).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.id_edRewardName)).setText("Lily Ann");
        popup.findViewById(R.id.id_buttonSend).performClick();
        // The name button shows the new name at once, before the request below is even seen by the
        // server.
        assertEquals("Lily Ann", ((Button) device.findViewById(R.id.button_pull_open)).getText().toString());
        AppBoot.until("new name sent", () -> server.received("UpdateDeviceName").size() == 1, 20000);
        assertEquals("Lily Ann", server.received("UpdateDeviceName").get(0).get("DeviceName").getAsString());

        SwitchView firewall = (SwitchView) device.findViewById(R.id.switch_fairwall);
        // Opening reads the firewall state and tells it by toast; waiting for "off" makes sure the
        // click turns it on from a known state.
        AppBoot.until("firewall state read", () -> ShadowToast.showedToast(device.getString(R.string.fire_wall_off)), 20000);
        firewall.performClick();
        AppBoot.until("firewall set", () -> ShadowToast.showedToast(device.getString(R.string.tips_data_operation_success)), 20000);
        assertTrue(server.received("SHX520FireWallSetting").get(0).get("Flag").getAsBoolean());
        AppBoot.waitMs(1000); // the state is read again a second later
        AppBoot.until("firewall state read again", () -> ShadowToast.showedToast(device.getString(R.string.fire_wall_on)), 20000);
        assertTrue(firewall.getSwitchStatus());

        SwitchView fallOff = (SwitchView) device.findViewById(R.id.switch_warn);
        assertTrue(fallOff.getSwitchStatus());
        fallOff.performClick();
        AppBoot.until("fall-off alarm sent", () -> server.received("SHX520_Send_Device_Command_V2").size() == 1, 20000);
        JsonObject command = server.received("SHX520_Send_Device_Command_V2").get(0);
        // Turning the alarm off sends command "0011" with data [0], plus the new state under
        // FallOffAlarmSetting as {"isOpen":false}; the reopened hub shows it off below.
        assertEquals("0011", command.get("Command").getAsString());
        assertEquals("[0]", command.get("Data").toString());
        assertEquals("FallOffAlarmSetting", command.get("Cache_Desc").getAsString());
        assertEquals("{\"isOpen\":false}", command.get("Cache_DataSre").getAsString());
        device.findViewById(R.id.imageButton_return).performClick();
        assertTrue(device.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main); // under the settings screen, back on top
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        AppBoot.settle(100);
        // On resume, the map shows the name set in the hub.
        assertEquals("Lily Ann", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
        DeviceActivity again = openSettings(main);
        assertEquals("Lily Ann", ((Button) again.findViewById(R.id.button_pull_open)).getText().toString());
        SwitchView fallOffAgain = (SwitchView) again.findViewById(R.id.switch_warn);
        AppBoot.until("fall-off alarm state read back", () -> !fallOffAgain.getSwitchStatus(), 20000);

        again.findViewById(R.id.layout_reset_setting).performClick();
        // The reset asks for confirmation first; only the dialog's positive button sends
        // SHX520Factory with Lily's serial.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppBoot.until("factory reset done", () -> ShadowToast.showedToast(again.getString(R.string.update_success)), 20000);
        assertEquals("86000000000011", server.received("SHX520Factory").get(0).get("Serialnumber").getAsString());

        again.findViewById(R.id.layout_timing_set).performClick();
        Intent timing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimingPowerManageActivity.class.getName(), timing.getComponent().getClassName());
        // Timed power is opened with a "config" extra.
        assertTrue(timing.hasExtra("config"));
    }

    @Test
    public void aFourGWatchLocksItsKeysAndLinksToItsPages() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_device_manage).performClick();
        // Demo has two watches; row 1 is Tom.
        AppBoot.until("watches listed", () -> main.findViewById(R.id.listView_device_manage) != null
                && ((ListView) main.findViewById(R.id.listView_device_manage)).getCount() == 2, 20000);
        ((ListView) main.findViewById(R.id.listView_device_manage)).performItemClick(null, 1, 1);
        DeviceActivity device = openSettings(main);
        List<String> shown = AppBoot.texts(device);
        assertTrue(shown.containsAll(List.of("Tom", "Daily reminders", "Watch lock")));
        // Tom's hub hides firewall, timed power and SOS alerts.
        assertFalse(shown.contains("Firewall") || shown.contains("Timed power") || shown.contains("SOS alerts"));

        SwitchView lock = (SwitchView) device.findViewById(R.id.switch_device_lock);
        assertFalse(lock.getSwitchStatus());
        lock.performClick();
        AppBoot.until("key lock answered", () -> ShadowToast.showedToast("命令提交成功"), 20000); // the platform's answer
        JsonObject sent = server.received("SHX520KeylockSet").get(0);
        assertEquals("86000000000029", sent.get("Serialnumber").getAsString());
        // Locking sends klock 1 for Tom's serial.
        assertEquals(1, sent.get("klock").getAsInt());

        // links and pages pair by index; each click is checked through the intent it started.
        int[] links = {R.id.layout_daily_reminders, R.id.layout_user_info, R.id.layout_update_password, R.id.layout_feedback, R.id.layout_about};
        Class<?>[] pages = {DailyRemindersActivity.class, InfoActivity.class, ChangePasswordActivity.class, FeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < links.length; i++) {
            device.findViewById(links[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pushCanBeTurnedOffAndEachAlarmKindFiltered() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        DeviceActivity device = openSettings(main);
        // Four alarm filters, all on when the hub opens.
        int[] filters = {R.id.switch_sos, R.id.switch_record_messge, R.id.switch_security_area, R.id.switch_bluetooth_disconnection};
        for (int id : filters) {
            assertTrue(((SwitchView) device.findViewById(id)).getSwitchStatus());
        }
        // Only the first three are turned off, each waiting for its own request, so the requests
        // arrive in click order.
        for (int i = 0; i < 3; i++) {
            device.findViewById(filters[i]).performClick();
            int sets = i + 1;
            AppBoot.until("push setting sent", () -> server.received("User_PushSetting_Set").size() == sets, 20000);
        }
        List<JsonObject> sets = server.received("User_PushSetting_Set");
        // Every request carries the whole push entity with all changes so far: after the SOS
        // filter, kind 1 is disabled; after voice messages, Push_VoiceMsg is false with [1] kept;
        // after the third filter, 85 and 86 join 1. "DisableAlarmPudh" is the field name as sent.
        assertEquals("{\"_id\":\"demo\",\"AllPush\":true,\"DisableAlarmPudh\":[1],\"Push_VoiceMsg\":true}", sets.get(0).get("Entity").toString());
        assertFalse(sets.get(1).getAsJsonObject("Entity").get("Push_VoiceMsg").getAsBoolean());
        assertEquals("[1]", sets.get(1).getAsJsonObject("Entity").get("DisableAlarmPudh").toString());
        // The order of the three codes is not fixed by the test, so they are compared as sets.
        assertEquals(Set.of(1, 85, 86), Set.copyOf(List.of(new com.google.gson.Gson().fromJson(
                sets.get(2).getAsJsonObject("Entity").get("DisableAlarmPudh"), Integer[].class))));

        SwitchView push = (SwitchView) device.findViewById(R.id.switch_push);
        assertTrue(push.getSwitchStatus());
        push.performClick();
        // Turning push off is stored under isMessagePush and broadcast to
        // XSKSystemBroadcastReceiver.ACTION with OPTION 2; the default of 0 makes a missing extra
        // fail.
        assertFalse(VellezaConfig.getFromConfig(device, "isMessagePush", Boolean.class));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent stop = broadcasts.get(broadcasts.size() - 1);
        assertEquals(XSKSystemBroadcastReceiver.ACTION, stop.getAction());
        assertEquals(2, stop.getIntExtra("OPTION", 0));

        device.findViewById(R.id.imageButton_return).performClick();
        // Counts push-setting reads before reopening, so the wait needs a fresh read, not the
        // first one.
        int reads = server.received("User_PushSetting_get").size();
        DeviceActivity again = openSettings(main);
        AppBoot.until("push setting read", () -> server.received("User_PushSetting_get").size() > reads, 20000);
        // The three filters turned off stay off; the Bluetooth one stays on.
        boolean[] expected = {false, false, false, true};
        for (int i = 0; i < filters.length; i++) {
            assertEquals(expected[i], ((SwitchView) again.findViewById(filters[i])).getSwitchStatus());
        }
        assertFalse(((SwitchView) again.findViewById(R.id.switch_push)).getSwitchStatus());
    }

    /** Opens the settings from the menu, and waits until it has read the watch. */
    private static DeviceActivity openSettings(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_setting).performClick();
        DeviceActivity device = (DeviceActivity) AppBoot.awaitNext(10000);
        // The father number being filled is the sign that the watch's data has loaded.
        AppBoot.until("watch read", () -> ((EditText) device.findViewById(R.id.edittext_father)).getText().length() > 0, 20000);
        return device;
    }
}

/*
 * Drives the logged-in map page under Robolectric against a local server that is started for each
 * test and set as the app's HTTP proxy, so every command the page sends can be read back by name
 * with received, and pushes can be sent to a login. Each test logs in through MapPage, clicks the
 * page's buttons, pop-ups and dialogs, and then checks two things: the rows the server got, keyed
 * by the watch's serial number, and what the page draws, toasts or tips. Answers arrive off the
 * main thread, so checks wait through AppBoot.until, awaitSent and waitMs rather than asserting at
 * once. On teardown the app's services are stopped and its main screens left first, and only then
 * is the server stopped.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.view.ComposerLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The Google map page (any locale but Chinese): the watch on the map, the
 * watch list, and the commands sent from the page.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentTest {

    /**
     * Serial numbers of the watches in use. The tests show that Lily and Tom belong to login demo,
     * and Max and Ann to login uncle.
     */
    private static final String LILY = "86000000000011";
    private static final String TOM = "86000000000029";
    private static final String MAX = "86000000000045";
    private static final String ANN = "86000000000052";
    private StandInServer s;

    @Before
    public void setUp() throws Exception {
        // A new server is started before each test, so received lists start empty and counts such
        // as awaitSent(..., 1) mean the first command of this test.
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() throws Exception {
        // The app is shut down before the server it talks to.
        AppBoot.stopServices();
        AppBoot.leaveMainScreens();
        s.stop();
    }

    /**
     * Logging in as demo opens Lily, the default watch. Her details and location are asked for,
     * her marker and fence are drawn, a tap on the marker opens the info window, and locate ends
     * in the success tip.
     */
    @Test
    public void theWatchIsShownWithItsFenceAndItsInfoWindowAndLocateNowShowsItsFix() throws Exception {
        MainActivity main = MapPage.logIn("demo", "123456");
        GoogleMapFragment map = MapPage.page(main);
        // The two start-up commands key the same serial number under field names that differ in
        // case: SerialNumber and Serialnumber.
        assertTrue(MapPage.sent(s, "GetDeviceDetial", "SerialNumber", LILY));
        assertTrue(MapPage.sent(s, "GetMobileDevicAndLocation", "Serialnumber", LILY));
        assertEquals("Lily", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
        // each button, its art a placeholder, shows a word; the navigation button is hidden here, and its word with it
        List<String> drawn = AppBoot.drawn(main);
        assertTrue(drawn.toString(), drawn.containsAll(List.of("Menu", "Settings", "Voice", "Bluetooth", "Find", "Route", "Steps", "Watch photo", "Locate")));
        assertFalse(drawn.contains("Navigate"));
        // The marker sits on the last fix, and the fence circle has a centre of its own. The fence
        // is drawn later than the marker, so it is polled for up to 30 s.
        assertEquals(new LatLng(22.5436, 114.0586), map.marker.getPosition());
        AppBoot.until("the fence", () -> !overlays(map).isEmpty(), 30000);
        Circle fence = overlays(map).get(0);
        // The centre and the radius are read through MapPage.field from the Circle itself. The
        // radius is in metres, as for any Maps circle.
        assertEquals(new LatLng(22.5431, 114.0579), MapPage.field(fence, "center"));
        assertEquals(300.0, (Double) MapPage.field(fence, "radius"), 0.01);
        assertFalse(main.findViewById(R.id.btn_navigation).isShown());

        // The marker's position is projected to screen pixels, so the tap lands on the marker and
        // opens its window.
        Point at = map.mGoogleMap.getProjection().toScreenLocation(map.marker.getPosition());
        MapPage.tap(map.mGoogleMapView, at.x, at.y);
        AppBoot.until("the address in the info window", () -> AppBoot.texts(main).contains("深圳市福田区市民中心"), 30000);
        List<String> shown = AppBoot.texts(main);
        assertTrue(shown.toString(), shown.contains("深圳市福田区市民中心"));
        assertTrue(shown.toString(), shown.contains("80%"));
        // Only the shape of the fix time is checked (yyyy-MM-dd HH:mm:ss), not its value.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        // Icons are matched by the resource they were built from: gps_dw as the image for a GPS
        // fix, and power_4 as the background for an 80% battery.
        ImageView locType = main.findViewById(R.id.pop_device_loc_type);
        assertEquals(R.drawable.gps_dw, shadowOf(locType.getDrawable()).getCreatedFromResId());
        ImageView battery = main.findViewById(R.id.pop_device_power_state);
        assertEquals(R.drawable.power_4, shadowOf(battery.getBackground()).getCreatedFromResId());

        // The wall-clock time of the locate request, used below to age the scan's recorded start.
        long asked = System.currentTimeMillis();
        main.findViewById(R.id.imageButton_location).performClick();
        // Waits for the first SHX520SigleAddressQuery. It must carry Lily's serial number under
        // Serialnumber.
        MapPage.awaitSent(s, "SHX520SigleAddressQuery", 1);
        assertEquals(LILY, s.received("SHX520SigleAddressQuery").get(0).get("Serialnumber").getAsString());
        // the fix comes with the page's next refresh, at most half a minute later
        AppBoot.until("the next refresh", () -> AppBoot.texts(main).contains(main.getString(R.string.tips_transmission_completed)), 120000);
        MapPage.shows(main, R.string.tips_position_success);
        // the scan is over: two minutes on (the page times it by the wall clock, which
        // Robolectric's does not move, so its start is set back), its timeout does not come to call it failed
        map.getView().findViewById(R.id.im_radar_scan).setTag(R.id.imageButton_location, asked - 120_000);
        // Lets any scheduled timeout run. The progress text must still read success after it.
        AppBoot.waitMs(120_000);
        assertEquals(main.getString(R.string.tips_position_success), MapPage.progress(map));
    }

    /**
     * The demo watch list is checked, then refreshed by pulling down, loaded further by pulling
     * up, and used to switch the page to Tom.
     */
    @Test
    public void theWatchListRefreshesAndSwitchesTheWatch() throws Exception {
        MainActivity main = MapPage.logIn("demo", "123456");
        ListView list = MapPage.devicePopUp(main);
        List<String> rows = MapPage.rows(list);
        assertTrue(rows.toString(), rows.contains("Tom") && rows.contains(main.getString(R.string.add_watch)));
        // Lily's row is matched with endsWith, so its text may hold more before the name.
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.endsWith("Lily")));

        View refresh = MapPage.latestPopup().getContentView().findViewById(R.id.refresh_view);
        // A positive distance drags the refresh view down. The login already sent one
        // R_GetBindDevicesByLoginName_V3, so this pull is the second and the pull up is the third.
        MapPage.pullDown(refresh, 400);
        MapPage.awaitSent(s, "R_GetBindDevicesByLoginName_V3", 2);
        assertEquals("demo", s.received("R_GetBindDevicesByLoginName_V3").get(1).get("LoginName").getAsString());
        // drawn up, the list loads more, and once answered its foot slides back under it
        AppBoot.waitMs(1500);
        MapPage.pullDown(refresh, -400);
        MapPage.awaitSent(s, "R_GetBindDevicesByLoginName_V3", 3);
        AppBoot.waitMs(1500);
        // The 1.5 s wait covers the slide back before the list's top is checked to be 0.
        assertEquals(0, list.getTop());

        GoogleMapFragment map = MapPage.page(main);
        // Lily's fence must be on the map before the switch, or its removal would prove nothing.
        AppBoot.until("Lily's fence", () -> !overlays(map).isEmpty(), 30000);
        // Picking the row at index 1, Tom's, must clear the fence, store Tom as the current watch,
        // and rename both the page title and the side menu.
        MapPage.switchTo(main, s, list, 1, TOM);
        assertTrue("Tom has no fence, Lily's is gone", overlays(map).isEmpty());
        assertEquals(TOM, VellezaConfig.getCurDeviceSerialnumber());
        assertEquals("Tom", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Tom", ((TextView) main.findViewById(R.id.tv_menu_device)).getText().toString());
        // The round menu's slots use drawable ids as view ids. Tom has an SOS slot but no dad
        // slot, so opening the menu draws SOS, Monitor and Cancel but never Mother.
        ComposerLayout numbers = main.findViewById(R.id.map_menu);
        assertNull(numbers.findViewById(R.drawable.dad));
        assertNotNull(numbers.findViewById(R.drawable.sos));
        numbers.getControlButton().performClick();
        AppBoot.waitMs(500);
        List<String> drawn = AppBoot.drawn(main);
        assertTrue(drawn.toString(), drawn.containsAll(List.of("SOS", "Monitor", "Cancel")));
        assertFalse(drawn.contains("Mother"));
    }

    /**
     * Each command button must send its command for Lily with the expected field. Most also end in
     * the data-operation success toast.
     */
    @Test
    public void theCommandsGoToTheWatchWithTheirKeys() throws Exception {
        MainActivity main = MapPage.logIn("demo", "123456");
        String done = main.getString(R.string.tips_data_operation_success);

        // Find shows the on-search text at once. After SHX520FindDevice is answered it toasts
        // success, and 3 s later the close-search text is shown.
        main.findViewById(R.id.imageButton_search).performClick();
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.device_on_search)));
        MapPage.awaitSent(s, "SHX520FindDevice", 1);
        assertEquals(LILY, s.received("SHX520FindDevice").get(0).get("Serialnumber").getAsString());
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        AppBoot.waitMs(3000);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.device_close_search)));

        // The first click sends Flag true and starts the system Bluetooth settings. The second
        // click sends Flag false, so the button toggles.
        main.findViewById(R.id.imageButton_bluetooth).performClick();
        MapPage.awaitSent(s, "SHX520BluetoothControl", 1);
        assertTrue(s.received("SHX520BluetoothControl").get(0).get("Flag").getAsBoolean());
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
        main.findViewById(R.id.imageButton_bluetooth).performClick();
        MapPage.awaitSent(s, "SHX520BluetoothControl", 2);
        assertFalse(s.received("SHX520BluetoothControl").get(1).get("Flag").getAsBoolean());

        // Choosing trajectory in the mode pop-up sends Mode 2. The page's model field becomes 2
        // once the details are in.
        main.findViewById(R.id.imageButton_Modesetting).performClick();
        MapPage.latestPopup().getContentView().findViewById(R.id.mode_trajectory).performClick();
        MapPage.awaitSent(s, "SHX520SetWorkMode", 1);
        assertEquals(2, s.received("SHX520SetWorkMode").get(0).get("Mode").getAsInt());
        GoogleMapFragment map = MapPage.page(main);
        AppBoot.until("the details in trajectory mode", () -> map.model == 2, 30000);
        assertEquals(done, ShadowToast.getTextOfLatestToast());

        // The calendar button opens the side menu. Its power item asks first, and the positive
        // button sends SHX520RemotePowerSet with power 1.
        main.findViewById(R.id.button_calendar_slidingmap).performClick();
        assertTrue(main.findViewById(R.id.menu_left).isShown());
        main.findViewById(R.id.ly_power_manager).performClick();
        AlertDialog power = ShadowAlertDialog.getLatestAlertDialog();
        power.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MapPage.awaitSent(s, "SHX520RemotePowerSet", 1);
        assertEquals(1, s.received("SHX520RemotePowerSet").get(0).get("power").getAsInt());
        assertEquals(done, ShadowToast.getTextOfLatestToast());

        // Editing the mum slot sends every number in one SHX520SetManyPhoneConfig row. Its old
        // 13900000000 becomes 13711112222 as ButtonNo2, the others stay 13800000000, and the
        // editor closes on success.
        ComposerLayout numbers = main.findViewById(R.id.map_menu);
        numbers.getControlButton().performClick();
        AppBoot.waitMs(500);
        PopupWindow editor = editNumber(main, R.drawable.mum, "13711112222");
        MapPage.awaitSent(s, "SHX520SetManyPhoneConfig", 1);
        JsonObject sent = s.received("SHX520SetManyPhoneConfig").get(0);
        assertEquals("13800000000", sent.get("ButtonNo1").getAsString());
        assertEquals("13711112222", sent.get("ButtonNo2").getAsString());
        assertEquals("13800000000", sent.get("SOSNo").getAsString());
        assertEquals("13800000000", sent.get("ListenNo").getAsString());
        assertFalse(editor.isShowing());
        // The listen slot has a command of its own, SHX520SetListenNo, which carries the new
        // number and Lily's serial number.
        editNumber(main, R.drawable.listen, "13733334444");
        MapPage.awaitSent(s, "SHX520SetListenNo", 1);
        assertEquals("13733334444", s.received("SHX520SetListenNo").get(0).get("ListenNo").getAsString());
        assertEquals(LILY, s.received("SHX520SetListenNo").get(0).get("Serialnumber").getAsString());

        main.findViewById(R.id.btn_download).performClick();
        MapPage.awaitSent(s, "SHX520StartTakePhoto", 1);
        assertEquals(LILY, s.received("SHX520StartTakePhoto").get(0).get("Serialnumber").getAsString());
    }

    /**
     * Ann, uncle's second watch, is offline. Find and power only toast and send nothing, while
     * locate is still sent and ends in the fail tip.
     */
    @Test
    public void locatingAnOfflineWatchFailsAndItIsSentNoCommand() throws Exception {
        MainActivity main = MapPage.logIn("uncle", "222222");
        MapPage.switchTo(main, s, MapPage.devicePopUp(main), 1, ANN);
        main.findViewById(R.id.imageButton_search).performClick();
        assertEquals(main.getString(R.string.device_isonline), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.button_calendar_slidingmap).performClick();
        main.findViewById(R.id.ly_power_manager).performClick();
        // The negative button of the power dialog also reports the watch offline.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(main.getString(R.string.tips_device_no_online), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.imageButton_location).performClick();
        MapPage.awaitSent(s, "SHX520SigleAddressQuery", 1);
        assertEquals(ANN, s.received("SHX520SigleAddressQuery").get(0).get("Serialnumber").getAsString());
        MapPage.shows(main, R.string.tips_position_fail);
        // Neither find nor power reached the server.
        assertTrue(s.received("SHX520FindDevice").isEmpty() && s.received("SHX520RemotePowerSet").isEmpty());
    }

    /**
     * One recording that cannot be fetched is reported as unplayable and interrupted. The next
     * recording is fetched, saved, played to the end, and later left alone by its timeout.
     */
    @Test
    public void aRemoteRecordingThatCannotBeFetchedIsToldAndTheNextOneIsPlayed() throws Exception {
        // Every media source reports a 2000 ms duration with no preparation delay, so a playable
        // recording finishes in 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the app keeps its push service off for an S520 watch; unlocking the phone starts it
        MainActivity main = MapPage.logIn("uncle", "222222");
        // Services run only when run by hand: once before the unlock broadcast, and again after it
        // so the push service it starts can subscribe.
        AppBoot.runStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppBoot.waitMs(10);
        AppBoot.runStartedServices();
        AppBoot.until("the push service subscribed", () -> s.subscribed("uncle"), 40000);

        main.findViewById(R.id.imageButton_recored).performClick();
        MapPage.awaitSent(s, "SHX520StartRecord", 1);
        assertEquals(MAX, s.received("SHX520StartRecord").get(0).get("Serialnumber").getAsString());
        // No file is registered under lost-1, so its fetch fails.
        s.push("uncle", recording("lost-1"));
        AppBoot.until("the recording's pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        // The push starts a pop-up activity, and this waits until it is queued before it is handed
        // on.
        AppBoot.deliverNext();
        MapPage.shows(main, R.string.tips_can_not_play_tape);
        MapPage.shows(main, R.string.tips_transmission_interrupted);

        main.findViewById(R.id.imageButton_recored).performClick();
        MapPage.awaitSent(s, "SHX520StartRecord", 2);
        // rec-2 is registered with six bytes. The saved copy under RECORED_DIR must have the same
        // length, named with the .awr extension.
        s.file("rec-2", new byte[]{35, 33, 65, 77, 82, 10});
        s.push("uncle", recording("rec-2"));
        AppBoot.until("the recording's pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        AppBoot.deliverNext();
        MapPage.shows(main, R.string.tips_play_tape_completed); // the 2 s recording has played
        assertEquals(6, new File(VellezaConfig.RECORED_DIR, "rec-2.awr").length());
        // both recordings are over: their five-minute timeouts do not come later to call them interrupted
        AppBoot.waitMs(300_000);
        assertEquals(main.getString(R.string.tips_play_tape_completed), MapPage.progress(MapPage.page(main)));
    }

    /**
     * Builds the push row for a voice message from Max: MsgType 2 with the voice tag in Desc, and
     * Context naming the file to fetch.
     */
    private static JsonObject recording(String file) {
        JsonObject row = new JsonObject();
        row.addProperty("From", MAX);
        row.addProperty("Title", "Max");
        row.addProperty("Desc", "[SHX520_434B_Voice]");
        row.addProperty("Context", file);
        row.addProperty("MsgType", 2);
        return row;
    }

    /** Opens the number editor of a slot of the round menu, checks it shows the watch's number, and saves another. */
    private PopupWindow editNumber(MainActivity main, int slot, String number) {
        main.findViewById(slot).performClick();
        PopupWindow editor = MapPage.latestPopup();
        EditText field = editor.getContentView().findViewById(R.id.id_edRewardName);
        // Mum's slot starts at 13900000000 and every other slot at 13800000000.
        assertEquals(slot == R.drawable.mum ? "13900000000" : "13800000000", field.getText().toString());
        field.setText(number);
        editor.getContentView().findViewById(R.id.id_buttonSend).performClick();
        return editor;
    }

    /**
     * Reads the Circle objects on the map by reflection. A reflective failure is rethrown
     * unchecked so the helper can sit inside the lambdas given to AppBoot.until.
     */
    private static List<Circle> overlays(GoogleMapFragment map) {
        try {
            return MapPage.overlays(map.mGoogleMap, Circle.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

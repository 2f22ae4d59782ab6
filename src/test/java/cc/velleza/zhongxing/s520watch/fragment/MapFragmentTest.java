/*
 * Drives the map page under Robolectric against a StandInServer that setUp starts and installs as
 * the HTTP proxy, so the page's requests reach it and each test can read back the JSON sent with
 * received(api). Each test logs in through MapPage.logIn, which waits for the first refresh and
 * the watch's details. It then clicks the page's controls and checks both what the server received
 * and what follows: texts, toasts, dialogs, notifications and started activities. The default
 * locale is set to China before each test, because the expected toasts and labels are the Chinese
 * resources, and it is put back afterwards. Long waitMs calls move the app's time past its own
 * timeouts, to check that a finished scan, recording or command is not later reported as failed.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.NotificationManager;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;


import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.ImageShowerActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.SimpleGPSNaviActivity;
import cc.velleza.zhongxing.s520watch.activity.VoiceActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.view.ComposerLayout;
import cc.velleza.zhongxing.s520watch.view.RoundedImageView;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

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
 * The AMap map page (Chinese locale): the watch on the map and its
 * minute refresh, the commands sent from the page, navigation to the watch, and a watch that is
 * offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * Serial of the current watch after logging in as demo; the locate, find and photo commands
     * must carry it as Serialnumber.
     */
    private static final String LILY = "86000000000011";
    /**
     * Serial that the record command sends when logged in as uncle.
     */
    private static final String MAX = "86000000000045";
    /**
     * Toast text the page shows in the Chinese locale once the server accepts a command; it only
     * matches because setUp sets Locale.CHINA.
     */
    private static final String SUBMITTED = "命令提交成功";
    private StandInServer s;
    /**
     * The default locale found before the test, so tearDown can restore it for later tests in the
     * same JVM.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        // A new server for each test, so received() mostly lists this test's calls; MapPage.sent
        // still filters by key and value, because screens left open earlier may ask too.
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() throws Exception {
        // The app's services and screens are stopped before the server, so the app is shut down
        // before the server it talks to goes away.
        AppBoot.stopServices();
        AppBoot.leaveMainScreens();
        s.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void theWatchIsRefreshedEveryMinuteAndLocateNowShowsItsFix() throws Exception {
        MainActivity main = MapPage.logIn("demo", "123456");
        // logIn has already waited for the first refresh, so the marker stands at the fix the
        // server gives for the current watch.
        MapFragment map = MapPage.page(main);
        assertEquals(new LatLng(22.5436, 114.0586), map.marker.getPosition());
        // The fence circle arrives after the marker, so the test polls for it for up to 30 s.
        AppBoot.until("the fence", () -> !circles(map).isEmpty(), 30000);
        // Circle keeps its center and radius in fields it does not give out, so they are read by
        // reflection; the radius is compared within 0.01.
        assertEquals(new LatLng(22.5431, 114.0579), MapPage.field(circles(map).get(0), "center"));
        assertEquals(300.0, (Double) MapPage.field(circles(map).get(0), "radius"), 0.01);
        // The marker's map position is turned into screen pixels, so the tap lands on the marker
        // and opens its info window with the address and battery level.
        Point at = map.mGaodeMap.getProjection().toScreenLocation(map.marker.getPosition());
        MapPage.tap(map.mGaodeMapView, at.x, at.y);
        List<String> shown = AppBoot.texts(main);
        assertTrue(shown.toString(), shown.contains("深圳市福田区市民中心") && shown.contains("80%"));
        assertEquals(R.drawable.gps_dw, shadowOf(((ImageView) main.findViewById(R.id.pop_device_loc_type)).getDrawable()).getCreatedFromResId());
        AppBoot.waitMs(200);
        // A tap near the corner, away from the marker, must close the info window again.
        MapPage.tap(map.mGaodeMapView, 5, 5);
        assertFalse(map.marker.isInfoWindowShown());

        // Wall-clock time of the locate request, kept so the scan's start can be set back later.
        long asked = System.currentTimeMillis();
        main.findViewById(R.id.imageButton_location).performClick();
        // awaitSent also waits until the worker thread for this API has ended, so the page has
        // handled the answer before the next check.
        MapPage.awaitSent(s, "SHX520SigleAddressQuery", 1);
        assertEquals(LILY, s.received("SHX520SigleAddressQuery").get(0).get("Serialnumber").getAsString());
        AppBoot.waitMs(1000);
        assertTrue(AppBoot.texts(main).toString().contains(main.getString(R.string.tips_transfering)));
        // the fix comes with the page's next refresh, at most a minute later
        AppBoot.until("the next refresh", () -> AppBoot.texts(main).contains(main.getString(R.string.tips_transmission_completed)), 120000);
        AppBoot.waitMs(1000);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.tips_position_success)));
        assertTrue(map.marker.isInfoWindowShown());
        // the scan is over: two minutes on (the page times it by the wall clock, which
        // Robolectric's does not move, so its start is set back), its timeout does not come to call it failed
        map.getView().findViewById(R.id.im_radar_scan).setTag(R.id.imageButton_location, asked - 120_000);
        // Two minutes of app time pass, so any pending timeout runs; the progress line must still
        // read success.
        AppBoot.waitMs(120_000);
        assertEquals(main.getString(R.string.tips_position_success), MapPage.progress(map));

        // Row 1 of the watch list is the watch with serial ...29, which has no fence, so the
        // circle drawn for the first watch must be removed.
        MapPage.switchTo(main, s, MapPage.devicePopUp(main), 1, "86000000000029");
        assertTrue("Tom has no fence, Lily's is gone", circles(map).isEmpty());
    }

    @Test
    public void theCommandsGoToTheWatchWithTheirKeys() throws Exception {
        MainActivity main = MapPage.logIn("demo", "123456");

        // Find device sends SHX520FindDevice for the current watch; three seconds later the button
        // offers to stop the search.
        main.findViewById(R.id.imageButton_search).performClick();
        MapPage.awaitSent(s, "SHX520FindDevice", 1);
        assertEquals(LILY, s.received("SHX520FindDevice").get(0).get("Serialnumber").getAsString());
        assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());
        AppBoot.waitMs(3000);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.device_close_search)));

        // The first Bluetooth click sends Flag true and opens the system Bluetooth settings; the
        // second click sends Flag false as the second call.
        main.findViewById(R.id.imageButton_bluetooth).performClick();
        MapPage.awaitSent(s, "SHX520BluetoothControl", 1);
        assertTrue(s.received("SHX520BluetoothControl").get(0).get("Flag").getAsBoolean());
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        main.findViewById(R.id.imageButton_bluetooth).performClick();
        MapPage.awaitSent(s, "SHX520BluetoothControl", 2);
        assertFalse(s.received("SHX520BluetoothControl").get(1).get("Flag").getAsBoolean());

        // The sliding menu's mode item opens a pop-up; choosing trajectory sends Mode 2, and
        // map.model follows only after the details are reloaded.
        main.findViewById(R.id.button_calendar_slidingmap).performClick();
        main.findViewById(R.id.ly_moder_set).performClick();
        MapPage.latestPopup().getContentView().findViewById(R.id.mode_trajectory).performClick();
        MapPage.awaitSent(s, "SHX520SetWorkMode", 1);
        assertEquals(2, s.received("SHX520SetWorkMode").get(0).get("Mode").getAsInt());
        MapFragment map = MapPage.page(main);
        AppBoot.until("the details in trajectory mode", () -> map.model == 2, 30000);
        assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());

        // The negative button of the power dialog sends power 0.
        main.findViewById(R.id.ly_power_manager).performClick();
        AlertDialog power = ShadowAlertDialog.getLatestAlertDialog();
        power.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MapPage.awaitSent(s, "SHX520RemotePowerSet", 1);
        assertEquals(0, s.received("SHX520RemotePowerSet").get(0).get("power").getAsInt());
        assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());

        assertTrue(AppBoot.drawn(main).contains("Phone number"));
        ((ComposerLayout) main.findViewById(R.id.map_menu)).getControlButton().performClick();
        AppBoot.waitMs(500);
        // the radial menu's placeholder art writes what each button sets, and the hub now cancels
        assertTrue(AppBoot.drawn(main).containsAll(List.of("Mother", "Father", "SOS", "Monitor", "Cancel")));
        // The radial menu's father button uses the drawable id as its view id, so it is found by
        // R.drawable.dad.
        main.findViewById(R.drawable.dad).performClick();
        PopupWindow editor = MapPage.latestPopup();
        EditText field = editor.getContentView().findViewById(R.id.id_edRewardName);
        // The editor opens with the current father number.
        assertEquals("13800000000", field.getText().toString());
        field.setText("13755556666");
        editor.getContentView().findViewById(R.id.id_buttonSend).performClick();
        MapPage.awaitSent(s, "SHX520SetManyPhoneConfig", 1);
        // The whole phone set is sent again with only ButtonNo1 changed; the other three numbers
        // keep their former values.
        JsonObject sent = s.received("SHX520SetManyPhoneConfig").get(0);
        assertEquals("13755556666", sent.get("ButtonNo1").getAsString());
        assertEquals("13900000000", sent.get("ButtonNo2").getAsString());
        assertEquals("13800000000", sent.get("SOSNo").getAsString());
        assertEquals("13800000000", sent.get("ListenNo").getAsString());
        assertEquals(SUBMITTED, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isShowing());
    }

    @Test
    public void navigationWalksFromThePhoneToTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and a simulated GPS fix are set before login, so the page knows the phone's
        // position when navigation starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.5330);
        phone.setLongitude(114.0450);
        phone.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(phone);
        MainActivity main = MapPage.logIn("demo", "123456");

        main.findViewById(R.id.btn_navigation).performClick();
        Activity navigation = AppBoot.awaitNext(30000);
        assertTrue(navigation instanceof SimpleGPSNaviActivity);
        // The navigation screen receives both ends of the route as LatLng extras.
        assertEquals(new LatLng(22.5330, 114.0450), navigation.getIntent().getParcelableExtra("my_LatLng"));
        assertEquals(new LatLng(22.5436, 114.0586), navigation.getIntent().getParcelableExtra("watch_LatLng"));
        // The route length appears only after routing finishes, so it is polled for up to 30 s.
        AppBoot.until("the route's length", () -> AppBoot.texts(navigation).contains("1826 m"), 30000);
        List<String> shown = AppBoot.texts(navigation);
        assertTrue(shown.toString(), shown.contains("1826 m"));
        // Some line ends with the nearby text, after a place name.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith(main.getString(R.string.nearby))));
    }

    @Test
    public void anOfflineWatchIsToldOfflineAndLocatingItFails() throws Exception {
        MainActivity main = MapPage.logIn("uncle", "222222");
        // Row 1 for uncle is the watch with serial ...52, which the server reports as offline.
        MapPage.switchTo(main, s, MapPage.devicePopUp(main), 1, "86000000000052");
        String offline = main.getString(R.string.device_isonline);

        // Each command below is refused on the phone with a toast and sends nothing; the final
        // check confirms that none of them reached the server.
        main.findViewById(R.id.imageButton_search).performClick();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.imageButton_bluetooth).performClick();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.button_calendar_slidingmap).performClick();
        main.findViewById(R.id.ly_power_manager).performClick();
        // The power dialog's positive button gets its own offline toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.tips_device_no_online), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btn_download).performClick();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.imageButton_recored).performClick(); // not an S520 watch: talk to it instead
        // For this watch the record button starts VoiceActivity for a local message instead of
        // sending a record command.
        Intent voice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), voice.getComponent().getClassName());
        assertTrue(voice.getBooleanExtra("isLocalMessage", false));

        // Locating is still sent for an offline watch, but the answer fails: first the
        // data-operation failure, then a second later the position failure.
        main.findViewById(R.id.imageButton_location).performClick();
        MapPage.awaitSent(s, "SHX520SigleAddressQuery", 1);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.tips_data_operation_fail)));
        AppBoot.waitMs(1000);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.tips_position_fail)));
        assertTrue(s.received("SHX520FindDevice").isEmpty() && s.received("SHX520BluetoothControl").isEmpty()
                && s.received("SHX520RemotePowerSet").isEmpty() && s.received("SHX520StartTakePhoto").isEmpty()
                && s.received("SHX520StartRecord").isEmpty());
    }

    @Test
    public void aRemoteRecordingIsAskedForThenDownloadedAndPlayedWhenItsPushArrives() throws Exception {
        // Every media source reports a 2000 ms duration, so the downloaded recording plays for 2 s
        // of app time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the app keeps its push service off for an S520 watch; unlocking the phone starts it
        MainActivity main = MapPage.logIn("uncle", "222222");
        // The user-present broadcast makes the app start its push service; started services run
        // only when the test runs them, hence the second runStartedServices.
        AppBoot.runStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppBoot.waitMs(10);
        AppBoot.runStartedServices();
        AppBoot.until("the push service subscribed", () -> s.subscribed("uncle"), 40000);
        main.findViewById(R.id.imageButton_recored).performClick();
        MapPage.awaitSent(s, "SHX520StartRecord", 1);
        assertEquals(MAX, s.received("SHX520StartRecord").get(0).get("Serialnumber").getAsString());
        assertTrue(AppBoot.texts(main).toString().contains(main.getString(R.string.tips_recoreding)));

        // Six bytes are served as rec-1; the download is judged complete when the saved file
        // reaches six bytes.
        s.file("rec-1", new byte[]{35, 33, 65, 77, 82, 10});
        s.push("uncle", push(MAX, "[SHX520_434B_Voice]", "rec-1"));
        // The push starts a pop-up activity; deliverNext must resume the same MainActivity rather
        // than a new one.
        AppBoot.until("the recording's pop-up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        assertSame(main, AppBoot.deliverNext());
        // The recording is saved under its pushed name with the .awr extension.
        File recording = new File(VellezaConfig.RECORED_DIR, "rec-1.awr");
        AppBoot.until("the recording's download", () -> recording.length() == 6, 20000);
        MapPage.shows(main, R.string.tips_play_tape_completed); // the 2 s recording has played
        // the recording is over: its five-minute timeout does not come later to call it interrupted
        AppBoot.waitMs(300_000);
        // After five minutes of app time the progress line still reads completed.
        assertEquals(main.getString(R.string.tips_play_tape_completed), MapPage.progress(MapPage.page(main)));
    }

    @Test
    public void aPhotoIsTakenRemotelyAndItsPictureIsKeptShownAndOpened() throws Exception {
        // listen waits for the push subscription, because the photo arrives as a push.
        MainActivity main = listen("demo", "123456");
        // This button sends SHX520StartTakePhoto for the current watch.
        main.findViewById(R.id.btn_download).performClick();
        MapPage.awaitSent(s, "SHX520StartTakePhoto", 1);
        assertEquals(LILY, s.received("SHX520StartTakePhoto").get(0).get("Serialnumber").getAsString());

        // A 40 x 30 PNG is built; its byte count is the length the saved copy must reach.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        s.file("pic-1", png.toByteArray());
        s.push("demo", push(LILY, "[SHX520_434D_Picture]", "pic-1"));
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.until("the picture's pop-up", () -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        assertSame(main, AppBoot.deliverNext());
        // The picture is kept under its pushed name in the public Pictures directory.
        File kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic-1.png");
        AppBoot.until("the picture's download", () -> kept.length() == png.size(), 20000);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The picture's notification opens the messages screen.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Activity messages = AppBoot.awaitNext(30000);
        assertTrue(AppBoot.texts(messages).contains(main.getString(R.string.device_photograph)));
        List<View> pictures = new ArrayList<>();
        // Picture thumbnails are the RoundedImageView views inside the message list; the first
        // must become enabled before it is tapped.
        find(messages.findViewById(R.id.popmessage_listview_item_message), RoundedImageView.class, pictures);
        AppBoot.until("the picture in the conversation", () -> pictures.get(0).isEnabled(), 20000);
        pictures.get(0).performClick();
        Activity shower = AppBoot.awaitNext(30000);
        assertTrue(shower instanceof ImageShowerActivity);
        ImageView shown = shower.findViewById(R.id.image_show_zoomImage);
        // The image viewer shows the pushed picture: its width of 40 matches the PNG.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    /** Logs in and lets the push service the app starts subscribe to the user's pushes. */
    private MainActivity listen(String login, String password) throws Exception {
        MainActivity main = MapPage.logIn(login, password);
        AppBoot.runStartedServices();
        AppBoot.until("the push service subscribed", () -> s.subscribed(login), 40000);
        return main;
    }

    /** A push the platform sends for a watch: a recording or a picture it sent, by file name. */
    private static JsonObject push(String from, String desc, String file) {
        // Desc carries the kind tag, Context the file name the server serves, and MsgType 2
        // matches how the message centre test stores messages.
        JsonObject row = new JsonObject();
        row.addProperty("From", from);
        row.addProperty("Title", "Watch");
        row.addProperty("Desc", desc);
        row.addProperty("Context", file);
        row.addProperty("MsgType", 2);
        return row;
    }

    /**
     * Depth-first, the view itself before its children, so matches come in layout order; a
     * matching group is added and its children are still searched.
     */
    private static void find(View view, Class<?> kind, List<View> found) {
        if (kind.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), kind, found);
            }
        }
    }

    private static List<Circle> circles(MapFragment map) {
        try {
            // The checked reflection error is wrapped, so circles can be called inside the lambdas
            // passed to AppBoot.until.
            return MapPage.overlays(map.mGaodeMap, Circle.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

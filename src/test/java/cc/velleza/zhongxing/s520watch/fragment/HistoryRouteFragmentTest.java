/*
 * Plays the watch's route history on both map pages: the Google page under the default locale, and
 * AMap after the default locale is set to China. Each test logs in as demo, waits for the period
 * pop-up, picks or edits the period, and confirms it. It then follows the run through the
 * GetDeviceTraceDataStr_V2 request, the Completed 100% text, the playback panel going away and the
 * address in the watch's window. Setup clears nineoldandroids' thread-locals and remembers the
 * locale, which teardown restores, so a test starts without another's animation loop or language.
 * Helpers read the fragment in layout_fragment_listitem anew each time, because the page shown
 * there changes.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.view.LoopView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The route history of the watch, on the Google map (default locale) and on AMap (Chinese). */
@RunWith(RobolectricTestRunner.class)
public class HistoryRouteFragmentTest {
    /** The place nearest to Lily's last fix in the stand-in's seed. */
    private static final String ADDRESS = "深圳市福田区市民中心";
    private StandInServer server;
    private Locale locale;
    /**
     * Set by logIn. Every helper reaches the current page and its texts through it.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        // nineoldandroids (the Google page's walk) keeps its animation loop in static thread-locals
        // that outlive a test's main looper: the page starts on a fresh one, as in a new process.
        for (Field field : com.nineoldandroids.animation.ValueAnimator.class.getDeclaredFields()) {
            // Only ThreadLocal statics are cleared. remove drops the value held for the calling
            // thread, which is the test thread here.
            if (field.getType() == ThreadLocal.class) {
                field.setAccessible(true);
                ((ThreadLocal<?>) field.get(null)).remove();
            }
        }
        // Saved before any test switches to Locale.CHINA.
        locale = Locale.getDefault();
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(locale);
    }

    /**
     * On the Google page the replay button opens the period pop-up. The end is picked on the hour,
     * the speed set to full, and the request must carry exactly the period shown.
     */
    @Test
    public void googleRouteFromTheMapPlaysThePeriodAndShowsTheAddress() throws Exception {
        logIn(false);
        page().getView().findViewById(R.id.imageButton_trace_replay).performClick();
        View popup = periodPopup();
        assertTrue(page() instanceof GoogleHistoryRouteFragment);
        assertEquals("Lily", text(popup, R.id.txt_dev_name));
        String end = text(popup, R.id.txt_end_time);
        String start = text(popup, R.id.txt_start_time);
        // The default start is five hours before the end at minute precision: an end at 18:30
        // gives a start at 13:30, that is 18 000 000 ms earlier.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(minutes(end) - 5 * 3600_000L)), start);
        // The end is picked on the hour: the minutes wheel of the picker turned to 00.
        popup.findViewById(R.id.btn_select_end_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<LoopView> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Wheel index 2 in layout order is the minutes wheel, and position 0 is 00. The end keeps
        // its first 14 characters, yyyy-MM-dd HH:, and gains 00.
        wheels.get(2).setSelectedItemPosition(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the picker's result reach the pop-up.
        AppBoot.waitMs(10);
        assertEquals(end.substring(0, 14) + "00", text(popup, R.id.txt_end_time));
        assertEquals("Pick", text(popup, R.id.btn_select_end_time));
        end = text(popup, R.id.txt_end_time);
        ((SeekBar) page().getView().findViewById(R.id.SeekBat_PlaySpeed)).setProgress(100);

        popup.findViewById(R.id.btn_select_time_ok).performClick();
        JsonObject sent = awaitTraceRequest();
        assertEquals(start, sent.get("StartTime").getAsString());
        assertEquals(end, sent.get("EndTime").getAsString());
        playsToTheEnd();
        showsTheAddressOfTheWatch();
    }

    /**
     * On AMap the period comes from the side menu. The start first shows seconds and, after the
     * picker's OK, minutes only.
     */
    @Test
    public void amapRouteFromTheMenuPlaysThePickedPeriodAndShowsTheAddress() throws Exception {
        logIn(true);
        main.findViewById(R.id.menu_history_route).performClick();
        View popup = periodPopup();
        assertTrue(page() instanceof HistoryRouteFragment);
        assertTrue(text(popup, R.id.txt_start_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        popup.findViewById(R.id.btn_select_start_time).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppBoot.waitMs(10);
        String start = text(popup, R.id.txt_start_time);
        assertTrue(start, start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        popup.findViewById(R.id.btn_select_time_ok).performClick();
        assertEquals(start, awaitTraceRequest().get("StartTime").getAsString());
        playsToTheEnd();
        showsTheAddressOfTheWatch();
        // The address is asked for at Lily's latitude, 22.5436.
        assertEquals(22.5436, server.received("GetAddress").get(0).get("lat").getAsDouble(), 1e-9);

        // Back leaves the route page and brings the map page back.
        main.onBackPressed();
        MapPage.until("the map page is back", () -> page() instanceof MapFragment);
    }

    /**
     * Each settings button flips one choice and its icon. Rectify and manual zoom are saved in
     * VellezaConfig, an empty period gives a tip, and full speed plays five raw steps quickly.
     */
    @Test
    public void settingsChangeThePlaybackAndAreRemembered() throws Exception {
        logIn(true);
        main.findViewById(R.id.menu_history_route).performClick();
        View popup = periodPopup();
        View root = page().getView();
        // By default: line shown, the map follows the route, corrected route.
        assertEquals(R.drawable.history_line, background(root, R.id.btn_showLine));
        assertEquals(R.drawable.history_trace_auto_zoom, background(root, R.id.btn_manual_zoom_map));
        assertEquals(R.drawable.history_trace_rectify, background(root, R.id.btn_rectify_track));
        // The clicks switch the line to points, auto zoom to manual (with a tip), and the
        // rectified route to the raw one.
        root.findViewById(R.id.btn_showLine).performClick();
        root.findViewById(R.id.btn_manual_zoom_map).performClick();
        assertTrue(AppBoot.texts(main).contains("Zoom the map by hand"));
        root.findViewById(R.id.btn_rectify_track).performClick();
        assertEquals(R.drawable.history_point, background(root, R.id.btn_showLine));
        assertEquals(R.drawable.history_trace_manual_zoom, background(root, R.id.btn_manual_zoom_map));
        assertEquals(R.drawable.history_trace_no_rectify, background(root, R.id.btn_rectify_track));
        assertEquals(Boolean.FALSE, VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteRectifyTrack, boolean.class));
        assertEquals(Boolean.TRUE, VellezaConfig.get(VellezaConfig.Config.IsHistoryRouteManualZoomMap, boolean.class));

        // A period without points says so.
        ((TextView) popup.findViewById(R.id.txt_end_time)).setText(text(popup, R.id.txt_start_time).substring(0, 10) + " 00:01");
        ((TextView) popup.findViewById(R.id.txt_start_time)).setText("2001-01-01 00:00");
        // The period now runs from 2001-01-01 00:00 to 00:01 on the start's day. A request is
        // still sent, and the no-data toast is awaited.
        popup.findViewById(R.id.btn_select_time_ok).performClick();
        awaitTraceRequest();
        MapPage.until("the no-data tip", () -> ShadowToast.showedToast("No data for this time"));

        // The raw points play step by step with the time of each, 200 ms a step at full speed (600 ms at 0).
        main.findViewById(R.id.button_more).performClick();
        // button_more reopens the period pop-up for another run.
        popup = periodPopup();
        ((SeekBar) root.findViewById(R.id.SeekBat_PlaySpeed)).setProgress(100);
        popup.findViewById(R.id.btn_select_time_ok).performClick();
        View panel = root.findViewById(R.id.view_Bootom_Tool);
        MapPage.until("the playback", () -> panel.getVisibility() == View.VISIBLE);
        // Timing starts once the panel is visible and runs until the panel closes. Five steps of
        // 200 ms, plus the waits, must stay under 1800 ms.
        long start = SystemClock.uptimeMillis();
        MapPage.until("a point's time", () -> AppBoot.texts(main).stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")));
        playsToTheEnd();
        assertTrue("5 steps of 200 ms", SystemClock.uptimeMillis() - start < 1800);
    }

    /**
     * Both pages run the same check. Only the button that reopens the pop-up differs: right_imgbtn
     * here, button_more on AMap.
     */
    @Test
    public void googleRouteAskedForAgainWhilePlayingPlaysAloneToTheEnd() throws Exception {
        logIn(false);
        page().getView().findViewById(R.id.imageButton_trace_replay).performClick();
        askAgainWhilePlaying(R.id.right_imgbtn);
    }

    @Test
    public void amapRouteAskedForAgainWhilePlayingPlaysAloneToTheEnd() throws Exception {
        logIn(true);
        main.findViewById(R.id.menu_history_route).performClick();
        askAgainWhilePlaying(R.id.button_more);
    }

    /**
     * Plays the period and, at its first step, asks for it again; the clock stands still until the
     * new points are in, so the first playback is still under way when they come.
     */
    private void askAgainWhilePlaying(int more) throws Exception {
        periodPopup().findViewById(R.id.btn_select_time_ok).performClick();
        View panel = page().getView().findViewById(R.id.view_Bootom_Tool);
        MapPage.until("the playback", () -> panel.getVisibility() == View.VISIBLE);
        // Counts the route requests so far, so the wait below fires only on the new one.
        int asked = server.received("GetDeviceTraceDataStr_V2").size();
        main.findViewById(more).performClick();
        periodPopup().findViewById(R.id.btn_select_time_ok).performClick();
        AppBoot.until("the second route request", () -> server.received("GetDeviceTraceDataStr_V2").size() > asked, 30000);
        // The run after the new points must be a single playback reaching 100% and closing its
        // panel.
        AppBoot.settle(1000);
        playsToTheEnd();
    }

    /**
     * The locale must be set before logging in, since it decides which map page opens.
     */
    private void logIn(boolean chinese) throws Exception {
        if (chinese) {
            Locale.setDefault(Locale.CHINA);
        }
        main = AppBoot.logIn("demo", "123456");
        // The page counts only once it is a BaseMapFragment and has its view, because the helpers
        // search that view.
        MapPage.until("the map page", () -> page() instanceof BaseMapFragment && page().getView() != null);
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    /** The period pop-up, which the page opens by itself. */
    private static View periodPopup() throws InterruptedException {
        // The latest pop-up counts only while it is showing and holds the start-time field, so any
        // other pop-up is passed over.
        MapPage.until("the period pop-up", () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() && w.getContentView().findViewById(R.id.txt_start_time) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private JsonObject awaitTraceRequest() throws InterruptedException {
        // The count is taken first, so the row returned is the first request sent after this call.
        // Every such row must carry Lily's serial number under Sreialnumber.
        int before = server.received("GetDeviceTraceDataStr_V2").size();
        MapPage.until("the route request", () -> server.received("GetDeviceTraceDataStr_V2").size() > before);
        JsonObject sent = server.received("GetDeviceTraceDataStr_V2").get(before);
        assertEquals("86000000000011", sent.get("Sreialnumber").getAsString());
        return sent;
    }

    /** The progress reaches 100 %, then the playback panel closes. */
    private void playsToTheEnd() throws InterruptedException {
        MapPage.until("the last step", () -> AppBoot.texts(main).contains("Completed 100%"));
        View panel = page().getView().findViewById(R.id.view_Bootom_Tool);
        MapPage.until("the end of the playback", () -> panel.getVisibility() == View.GONE);
    }

    /** A tap on the watch (the map is centred on it) opens its window with the address. */
    private void showsTheAddressOfTheWatch() throws InterruptedException {
        // The first child of view_map is the map itself. Each poll taps its centre with a down and
        // an up 50 ms apart, retrying until the address and 80% are shown.
        ViewGroup map = (ViewGroup) ((ViewGroup) page().getView().findViewById(R.id.view_map)).getChildAt(0);
        MapPage.until("the address in the watch's window", () -> {
            long t = SystemClock.uptimeMillis();
            float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            return AppBoot.texts(main).contains(ADDRESS) && AppBoot.texts(main).contains("80%");
        });
    }

    /**
     * Walks the tree depth first and adds every LoopView in layout order, so wheel indexes follow
     * the dialog's layout. A leaf fails the loop's ViewGroup test and ends the recursion.
     */
    private static void collect(View view, List<LoopView> wheels) {
        if (view instanceof LoopView) {
            wheels.add((LoopView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Parses a time at minute precision into epoch milliseconds, which is enough for the five-hour
     * check.
     */
    private static long minutes(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    /**
     * The resource id the view's background was built from, used to tell each setting's icon
     * apart.
     */
    private static int background(View root, int id) {
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }
}

/*
 * Drives the temperature page end to end under Robolectric, against a StandInServer seeded for
 * each test. openTemperaturePage edits the default seed so the first device is online or offline
 * and carries a given last measurement. It then starts the server as the HTTP proxy, logs in and
 * opens the page. The tests tap the start button and read the result pop-up through result() and
 * the page's views through text(). The server field is set only inside openTemperaturePage, so
 * each test must call it before stopServer runs.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A body temperature test on the watch, its result read when the two-minute progress ends. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureFragmentTest {
    /**
     * Serial of the first seeded device; both the start request and the seeded measurement carry
     * it.
     */
    private static final String LILY = "86000000000011";
    private StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTestShowsTheMeasuredValueAndWhatItMeans() throws Exception {
        // Seeds 3820 so the result reads 38.2℃, while the page shows 36.5℃ before any test has
        // run.
        MainActivity main = openTemperaturePage(true, 3820, "体温偏高");
        assertEquals("36.5℃", text(main, R.id.textView_temperature));
        main.findViewById(R.id.button_start_test).performClick();
        assertEquals("Measuring…", text(main, R.id.button_start_test));
        assertTrue(main.findViewById(R.id.roundProgressBar).isShown());
        AppBoot.until("the test sent", () -> !server.received("SHX520StartTemperatureTest").isEmpty(), 30000);
        // The start request names the watch by its serial and asks for type 1.
        assertEquals("{\"Serialnumber\":\"" + LILY + "\",\"type\":1}", server.received("SHX520StartTemperatureTest").get(0).toString());

        // the result is asked for when the progress, a step each 1.2 s, reaches 100: the watch's two minutes pass at once
        java.lang.reflect.Field progress = TemperatureFragment.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // Setting the private counter to 97 leaves the progress only a few steps short of 100, so
        // the result request follows within seconds instead of two minutes. The fragment in the
        // list-item container is the temperature page opened above.
        progress.setInt(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem), 97);
        AppBoot.until("the result", () -> result() != null, 30000);
        PopupWindow result = result();
        assertTrue(result.isShowing());
        TextView content = result.getContentView().findViewById(R.id.textView_temperature_content);
        // The pop-up joins the seeded description with the value: 3820 divided by 100 gives 38.2℃.
        assertEquals("Temperature: 体温偏高38.2℃", content.getText().toString());
        assertEquals("38.2℃", text(main, R.id.textView_temperature));
        assertEquals("Measure again", text(main, R.id.button_start_test));
        result.getContentView().findViewById(R.id.button_close).performClick();
        assertFalse(result.isShowing());
        // After closing, the content view holds only the value.
        assertEquals("38.2℃", content.getText().toString());

        // the progress thread ends a step after the result; a tap before that would restart it, and its result would come to a later test
        AppBoot.until("the progress thread ended", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(TemperatureFragment.class.getName() + "$"))), 30000);
        // With no test running, the same button stops instead: it goes back to Measure and hides
        // the progress ring.
        main.findViewById(R.id.button_start_test).performClick();
        assertEquals("Measure", text(main, R.id.button_start_test));
        assertFalse(main.findViewById(R.id.roundProgressBar).isShown());
    }

    @Test
    public void anOfflineWatchIsNotTestedAndAValueOutOfRangeShowsOnlyItsDescription() throws Exception {
        // The watch is seeded offline, with 4150 as its last value.
        MainActivity main = openTemperaturePage(false, 4150, "请检查佩戴");
        main.findViewById(R.id.button_start_test).performClick();
        assertEquals("The watch is offline", ShadowToast.getTextOfLatestToast());
        assertEquals("Measure", text(main, R.id.button_start_test));
        // Gives any stray request time to arrive before checking that none was sent.
        AppBoot.settle(500);
        assertTrue(server.received("SHX520StartTemperatureTest").isEmpty());

        ((TemperatureFragment) top(main)).getTemperatures();
        AppBoot.until("the result", () -> result() != null, 30000);
        PopupWindow result = result();
        assertEquals("请检查佩戴", ((TextView) result.getContentView().findViewById(R.id.textView_temperature_content)).getText().toString());
        // The value shown on the page stays the one from before.
        assertEquals("36.5℃", text(main, R.id.textView_temperature));
    }

    /** Logs in as demo, with Lily online or not and her last measurement as given, and opens the page from the menu. */
    private MainActivity openTemperaturePage(boolean online, int value, String desc) throws Exception {
        // The seed is read fresh each time, so one test's edits never reach another.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)), "UTF-8")).getAsJsonObject();
        seed.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("LastLocation").addProperty("IsOnline", online);
        JsonObject measured = new JsonObject();
        measured.addProperty("Serialnumber", LILY);
        measured.addProperty("Value", value);
        measured.addProperty("Desc", desc);
        measured.addProperty("IsNormal", false);
        seed.getAsJsonArray("temperatures").add(measured);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        // The server reads the edited copy from a temporary file.
        server = StandInServer.start(0, 0, file);
        server.useAsHttpProxy();
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_temperature).performClick();
        // Waits for both the last temperature and the online-state request, since the offline test
        // depends on the answer to that request.
        AppBoot.until("the last temperature", () -> !text(main, R.id.textView_temperature).isEmpty()
                && !server.received("GetDeviceOnlineState").isEmpty(), 30000);
        AppBoot.settle(3000); // the online state's answer comes to the page
        return main;
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    private static String text(MainActivity main, int id) {
        View view = main.findViewById(id);
        // Returns an empty string when the id has no view or the view is not a TextView, so waits
        // can poll it before the page is built.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The result pop-up, once shown. */
    private static PopupWindow result() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a pop-up whose content holds the temperature text counts, so other pop-ups read as
        // null and the waits keep polling.
        return popup != null && popup.getContentView().findViewById(R.id.textView_temperature_content) != null ? popup : null;
    }
}

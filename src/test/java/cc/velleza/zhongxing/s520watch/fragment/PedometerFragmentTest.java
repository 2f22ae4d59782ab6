/*
 * Tests the legacy pedometer as a pushed step message reaches it: log in, start the push service,
 * push a message through the server, and deliver the activity start that message causes. The test
 * then checks the live count, the start and stop toggle, the reset, and the day, week and month
 * reports. Each action is checked by the request the server received, and every reply or push is
 * awaited with AppBoot.until. The server starts before each test; afterwards the pages are left,
 * the services stopped and only then the server stopped.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The legacy pedometer, which a step message pushed to the phone opens (ApiAction starts
 * MainActivity, on top, naming PedometerFragment): the live count, start and stop, reset, and the
 * day, week and month report.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerFragmentTest {
    /**
     * Serial of the watch the message comes from, also expected in every report request.
     */
    private static final String LILY = "86000000000011";
    private StandInServer server;
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() throws Exception {
        // The pages stop polling and the services stop before the server goes away.
        AppBoot.leaveMainScreens(); // the page stops polling
        AppBoot.stopServices();
        server.stop();
    }

    @Test
    public void aStepMessageOpensTheLiveCountAndItsReports() throws Exception {
        main = AppBoot.logIn("demo", "123456");
        AppBoot.settle(500);
        // Started services do not run on their own under Robolectric, so they are run here, and
        // the push waits until the server shows demo subscribed.
        AppBoot.runStartedServices();
        AppBoot.until("the push service subscribed", () -> server.subscribed("demo"), 40000);
        // Context carries the step count 3456 that the live page must show, and Desc names the
        // step-data message.
        JsonObject message = new JsonObject();
        message.addProperty("From", LILY);
        message.addProperty("Title", "Steps");
        message.addProperty("Context", "3456");
        message.addProperty("Desc", "[SHX520_0081_StepData]");
        message.addProperty("MsgType", 2);
        server.push("demo", message);
        // The message starts an activity; deliverNext hands that start to the running
        // MainActivity, which assertSame confirms is the same instance.
        AppBoot.until("the step message popped up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        assertSame(main, AppBoot.deliverNext());
        AppBoot.until("the live count", () -> "3456".equals(text(main, R.id.tv_passometer_count)), 40000);
        assertTrue(top(main) instanceof PedometerFragment);
        // Calories, time and distance as the page shows them for 3456 steps.
        assertEquals("138.2", text(main, R.id.tv_reliang_value));
        assertEquals("0:34", text(main, R.id.tv_time_value));
        assertEquals("2.074", text(main, R.id.tv_mil_value));

        // One button toggles: the first tap sends SHX520StartStep with value 1, the second with
        // value 0.
        main.findViewById(R.id.btn_start).performClick();
        AppBoot.until("start sent", () -> server.received("SHX520StartStep").size() == 1, 40000);
        main.findViewById(R.id.btn_start).performClick();
        AppBoot.until("stop sent", () -> server.received("SHX520StartStep").size() == 2, 40000);
        assertEquals(1, server.received("SHX520StartStep").get(0).get("value").getAsInt());
        assertEquals(0, server.received("SHX520StartStep").get(1).get("value").getAsInt());

        main.findViewById(R.id.img_refresh).performClick();
        AppBoot.until("reset sent", () -> server.received("SHX009Resetdometer").size() == 1, 40000);
        // After the reset, 250 walked steps show as the whole live count.
        server.walk(LILY, 250);
        AppBoot.until("the count after reset", () -> "250".equals(text(main, R.id.tv_passometer_count)), 40000);

        main.findViewById(R.id.pedometer_result).performClick();
        AppBoot.until("the day's report", () -> "250".equals(text(main, R.id.tv_passomerter_count)), 40000);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The day report is dated today at midnight, in yyyy-MM-dd form.
        assertEquals(today + " 00:00:00", text(main, R.id.tv_datetime));
        assertEquals("0.150", text(main, R.id.tv_mil_count));
        main.findViewById(R.id.btn_week).performClick();
        // 46170 is the week total from the server's data.
        AppBoot.until("the week's report", () -> "46170".equals(text(main, R.id.tv_passomerter_count)), 40000);
        // One step right shows a page with 0 steps, one step left returns, and a further left is
        // refused with a toast, so the week's 46170 stays.
        main.findViewById(R.id.iv_right).performClick();
        assertEquals("0", text(main, R.id.tv_passomerter_count));
        main.findViewById(R.id.iv_left).performClick();
        main.findViewById(R.id.iv_left).performClick();
        assertEquals("This is the first page", ShadowToast.getTextOfLatestToast());
        assertEquals("46170", text(main, R.id.tv_passomerter_count));
        main.findViewById(R.id.btn_month).performClick();
        // The month is the third report request, and the loop checks that each one names the
        // watch.
        AppBoot.until("the month's report", () -> server.received("GetSHX009PedometerReport").size() == 3, 40000);
        List<Integer> hours = new java.util.ArrayList<>();
        for (JsonObject request : server.received("GetSHX009PedometerReport")) {
            assertEquals(LILY, request.getAsJsonObject("entity").get("Serialnumber").getAsString());
            hours.add(request.getAsJsonObject("entity").get("HourCount").getAsInt());
        }
        // The day, week and month are asked for in hours: 24, 24 x 7 = 168 and 24 x 30 = 720.
        assertEquals(List.of(24, 168, 720), hours);

        // back leaves the report for the live count
        main.onBackPressed();
        AppBoot.settle(300);
        assertTrue(top(main) instanceof PedometerFragment);
        assertTrue(main.findViewById(R.id.tv_passometer_count).isShown());
        // The report's count view is no longer in the layout after going back.
        assertEquals(null, main.findViewById(R.id.tv_passomerter_count));
    }

    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // An absent view reads as the empty string, so the waits can compare without a null check.
        return view == null ? "" : view.getText().toString();
    }
}

/*
 * Checks the step charts of the current watch: a year with one bar per month, where tapping a
 * month bar shows that month by day and tapping a day bar returns to the year. Expected totals are
 * rebuilt from SEED_STEPS by calendar date at run time, so they hold on whatever day the test
 * runs. Bars are read back by drawing the chart into a Robolectric canvas and pairing each x-axis
 * label with the number drawn above it. Taps are touch events at a label's x. The fetched steps
 * land in a SQLite cache, one row per day, which the second test fills beforehand.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.entity.SHX520Pedometer;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;

import com.github.mikephil.charting.charts.BarChart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import standin.server.StandInServer;

/** The step charts of the current watch, a year by month and a month by day, cached in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class ChartsFragmentTest {
    /**
     * Serial number of the watch that is current after logging in as demo; cache ids and the
     * expected request body are built from it.
     */
    private static final String LILY = "86000000000011";
    /** Lily's steps in the seed, by days ago. */
    private static final int[][] SEED_STEPS = {{0, 3456}, {1, 8120}, {2, 6533}, {3, 10240}, {4, 4310}, {5, 7702},
            {6, 9015}, {35, 6100}, {65, 7300}};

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

    @Test
    public void theYearByMonthOpensATappedMonthByDayAndATapReturns() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        BarChart chart = openCharts(main);
        // The step request names only the current watch's serial number.
        assertEquals("{\"Serialnumber\":\"" + LILY + "\"}", server.received("SearchSHX520Pedometer").get(0).toString());

        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1;
        int year = today.get(Calendar.YEAR);
        String monthName = main.getResources().getStringArray(R.array.month_array)[month - 1];
        int yearTotal = 0;
        int monthTotal = 0;
        // Days ago become dates counted back from today, so entries 35 or 65 days back count
        // toward the year only if they still fall in it, and toward the month only if they fall in
        // today's month.
        for (int[] day : SEED_STEPS) {
            Calendar c = daysAgo(day[0]);
            yearTotal += c.get(Calendar.YEAR) == year ? day[1] : 0;
            monthTotal += c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month ? day[1] : 0;
        }
        assertEquals("Steps this year(" + year + ")", text(main, R.id.id_tvTips));
        assertEquals(String.valueOf(yearTotal), text(main, R.id.id_tvTotalValue));
        // Average per month so far is the year's total divided by the month number; for example,
        // 12000 steps in month 3 shows 4000.
        assertEquals(String.valueOf(yearTotal / month), text(main, R.id.id_tvAvargerValue));
        Map<String, String> bars = bars(chart);
        assertEquals(String.valueOf(monthTotal), bars.get(monthName));

        // the cache holds one row a day, named by watch, day and time zone
        List<SHX520Pedometer> cached = new DBManager(main, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 0)
                .findBySql(SHX520Pedometer.class, "select * from SHX520Pedometer", null);
        assertEquals(SEED_STEPS.length, cached.size());
        // Raw zone offset in minutes, for example 480 at UTC+8, which makes the id end in "+480";
        // a negative offset such as -300 keeps its own sign through String.valueOf.
        int offset = java.util.TimeZone.getDefault().getRawOffset() / 60000;
        String todayId = LILY + "_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime())
                + (offset >= 0 ? "+" + offset : String.valueOf(offset));
        // Today's cached row holds the day's 3456 steps under that id.
        assertTrue(cached.stream().anyMatch(p -> p._id.equals(todayId) && p.Value == 3456));

        // Tapping the current month's bar switches to that month by day, where the average divides
        // by today's day of the month.
        tapBar(chart, monthName);
        assertEquals("Steps this month(" + monthName + " )", text(main, R.id.id_tvTips));
        assertEquals(String.valueOf(monthTotal), text(main, R.id.id_tvTotalValue));
        assertEquals(String.valueOf(monthTotal / today.get(Calendar.DAY_OF_MONTH)), text(main, R.id.id_tvAvargerValue));
        String day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        assertEquals("3456", bars(chart).get(day));

        // Tapping a day bar goes back to the year chart, with the same totals.
        tapBar(chart, day);
        assertEquals(String.valueOf(yearTotal), text(main, R.id.id_tvTotalValue));
        assertEquals(String.valueOf(monthTotal), bars(chart).get(monthName));

        // the "task" button of the bar opens the step task page
        main.findViewById(R.id.is_tv).performClick();
        // Runs the pending fragment transaction now, so the page swap can be checked at once.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem) instanceof ParentChildrenInteractionFragment);
    }

    @Test
    public void theCacheKeepsADayOnceAndAMonthWithoutStepsOrAnotherYearShowsNothing() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        Calendar today = Calendar.getInstance();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
        int offset = java.util.TimeZone.getDefault().getRawOffset() / 60000;
        DBManager db = new DBManager(main, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 0);
        // today as cached by an earlier visit, and the same month a year ago
        db.addOrUpdate(step(LILY + "_" + day + (offset >= 0 ? "+" + offset : String.valueOf(offset)), today, 1000));
        Calendar lastYear = (Calendar) today.clone();
        lastYear.add(Calendar.YEAR, -1);
        db.addOrUpdate(step(LILY + "_last-year", lastYear, 99999));

        BarChart chart = openCharts(main);
        String monthName = main.getResources().getStringArray(R.array.month_array)[today.get(Calendar.MONTH)];
        String shown = bars(chart).get(monthName);
        String empty = null;
        // Keeps the last bar whose value is "0", a month without steps; tapping it must leave the
        // year chart as it was.
        for (Map.Entry<String, String> bar : bars(chart).entrySet()) {
            empty = "0".equals(bar.getValue()) ? bar.getKey() : empty;
        }
        tapBar(chart, empty);
        assertEquals(shown, bars(chart).get(monthName));

        tapBar(chart, monthName);
        assertEquals("3456", bars(chart).get(String.valueOf(today.get(Calendar.DAY_OF_MONTH))));
        tapBar(chart, String.valueOf(today.get(Calendar.DAY_OF_MONTH)));
        assertEquals(shown, bars(chart).get(monthName));
    }

    /**
     * Waits up to 30 s for the year's total text, which appears only once the steps are loaded.
     */
    private static BarChart openCharts(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_charts).performClick();
        AppBoot.until("the year's total", () -> !text(main, R.id.id_tvTotalValue).isEmpty(), 30000);
        AppBoot.waitMs(3000); // the bars' animation
        return main.findViewById(R.id.id_mChart);
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    /**
     * A pedometer row as the cache stores it, for the first watch's serial, under the given id,
     * day and value.
     */
    private static SHX520Pedometer step(String id, Calendar day, int value) {
        SHX520Pedometer p = new SHX520Pedometer();
        p.set_id(id);
        p.setSerialnumber(LILY);
        p.setUDate(day.getTime());
        p.setValue(value);
        return p;
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // Returns an empty string rather than null when the view is absent, so the wait on the
        // total can poll before the page exists.
        return view == null ? "" : view.getText().toString();
    }

    /** What the chart draws: each x-axis label shown, with the value written over the bar above it. */
    private static Map<String, String> bars(BarChart chart) {
        ShadowCanvas canvas = draw(chart);
        Map<String, String> bars = new LinkedHashMap<>();
        for (Map.Entry<String, Float> label : labels(canvas).entrySet()) {
            bars.put(label.getKey(), null);
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent t = canvas.getDrawnTextEvent(i);
                // A value belongs to a label when it is drawn within 1 px of the label's x and
                // above the label row; a later match overwrites an earlier one, and a label with
                // no value keeps null.
                if (Math.abs(t.x - label.getValue()) < 1f && t.text.matches("\\d+") && t.y < row(canvas)) {
                    bars.put(label.getKey(), t.text);
                }
            }
        }
        return bars;
    }

    /** The x-axis labels and where they stand: the lowest row of text but the legend, which comes last. */
    private static Map<String, Float> labels(ShadowCanvas canvas) {
        Map<String, Float> labels = new LinkedHashMap<>();
        for (int i = 0; i < canvas.getTextHistoryCount() - 1; i++) {
            ShadowCanvas.TextHistoryEvent t = canvas.getDrawnTextEvent(i);
            // Labels are the text events on the lowest row; empty texts are skipped, and a
            // repeated label keeps its last x.
            if (t.y == row(canvas) && !t.text.isEmpty()) {
                labels.put(t.text, t.x);
            }
        }
        return labels;
    }

    /**
     * Lowest baseline, taken as the largest y of all drawn text except the last event.
     */
    private static float row(ShadowCanvas canvas) {
        float row = 0;
        for (int i = 0; i < canvas.getTextHistoryCount() - 1; i++) {
            row = Math.max(row, canvas.getDrawnTextEvent(i).y);
        }
        return row;
    }

    /**
     * Draws into a fresh bitmap of the chart's size, so each call's text history holds exactly one
     * frame.
     */
    private static ShadowCanvas draw(BarChart chart) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return shadowOf(canvas);
    }

    /** Taps the bar above the x-axis label. */
    private static void tapBar(BarChart chart, String label) {
        float x = labels(draw(chart)).get(label);
        // The tap lands at the label's x, halfway up the chart; down and up 50 ms apart make one
        // short tap, and the 100 ms wait lets the chart redraw.
        float y = chart.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppBoot.waitMs(100);
    }
}

/*
 * Tests the attendance page: opening it from the menu, the records it shows grouped by day, and
 * reloading by pulling down. openRecords opens the page and waits for four records, reading the
 * list afresh through list on each check because the page may be rebuilt while the app starts. The
 * tests then walk the adapter's groups and children, check the order and titles, and count the
 * SHX520SearchCOW requests the server received.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The current watch's school attendance records, by day. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCheckFragmentTest {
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

    /** Opens the attendance page from the menu and waits for its four records. */
    private static ExpandableListView openRecords(final MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_school_check).performClick();
        // Four counts records across all day groups, not days.
        AppBoot.until("four records", () -> list(main) != null && count(list(main).getExpandableListAdapter()) == 4, 20000);
        return list(main);
    }

    /** The record list of the attendance page on top (the page may be made anew while the app starts up). */
    private static ExpandableListView list(MainActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
        // Null until the attendance page is on top with a view, so the waits keep asking instead
        // of holding a stale list.
        return page instanceof SchoolCheckFragment && page.getView() != null
                ? (ExpandableListView) page.getView().findViewById(R.id.listview_checkrecorder) : null;
    }

    /**
     * Sums the children of each group, that is, every record across all days.
     */
    private static int count(ExpandableListAdapter adapter) {
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            n += adapter.getChildrenCount(g);
        }
        return n;
    }

    @Test
    public void recordsShowByDayNewestFirst() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        openRecords(main);
        // The page opens the newest day on a frame after the records came; the clock runs on to draw frames.
        AppBoot.until("newest day open", () -> {
            // Waiting inside the condition lets the clock advance, so the frame that opens the
            // group gets drawn.
            AppBoot.waitMs(100);
            return list(main).isGroupExpanded(0);
        }, 20000);
        ExpandableListView list = list(main);

        // The first search asks the first page of ten records for the watch.
        JsonObject opt = server.received("SHX520SearchCOW").get(0).getAsJsonObject("opt");
        assertEquals("86000000000011", opt.get("Serialnumber").getAsString());
        assertEquals(1, opt.get("PageIndex").getAsInt());
        assertEquals(10, opt.get("PageSize").getAsInt());

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<String> titles = new ArrayList<>();
        // "9999" sorts after any yyyy-MM-dd day and Long.MAX_VALUE after any time, so the first
        // group and record pass the strictly falling checks.
        String lastDay = "9999";
        long lastTime = Long.MAX_VALUE;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            String groupDay = (String) adapter.getGroup(g);
            // yyyy-MM-dd strings sort as their dates, so a string comparison checks that the days
            // fall.
            assertTrue(groupDay.compareTo(lastDay) < 0);
            lastDay = groupDay;
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                MG_UserMsgM record = (MG_UserMsgM) adapter.getChild(g, c);
                // Each record's time, formatted in the default locale, falls on its group's day.
                assertEquals(groupDay, day.format(record.getCreateTime()));
                // Times fall strictly across groups as well as within them, so records across all
                // days read newest first.
                assertTrue(record.getCreateTime().getTime() < lastTime);
                lastTime = record.getCreateTime().getTime();
                titles.add(record.getTitle());
            }
        }
        // The titles alternate, starting from the newest record.
        assertEquals(Arrays.asList("离开", "进入", "离开", "进入"), titles);

        // The newest day is open, its newest record first, told in the 24-hour clock.
        MG_UserMsgM newest = (MG_UserMsgM) adapter.getChild(0, 0);
        // The expected row joins the newest record's time in HH:mm with a sentence giving the same
        // time in HH时mm分 form; AppBoot.texts gathers the texts on screen.
        String shown = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(newest.getCreateTime()) + "  离开\nLily在"
                + new SimpleDateFormat("HH时mm分", Locale.getDefault()).format(newest.getCreateTime()) + "离开学校";
        assertTrue(AppBoot.texts(main).contains(shown));
    }

    @Test
    public void pullingDownLoadsTheRecordsAgain() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        ExpandableListView list = openRecords(main);
        View refresh = main.findViewById(R.id.refresh_view);
        // A one-element array lets the observer below count changes from inside its anonymous
        // class.
        final int[] reloads = {0};
        // Registered after the first load, so only changes from the reload are counted.
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });

        // A drag from y 10 down to y 400 and a release, all sharing one down time, stand for
        // pulling the list down.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));

        // The stored records are dropped (the user is told), and the page asks for them again.
        assertEquals(main.getString(R.string.data_has_update), ShadowToast.getTextOfLatestToast());
        AppBoot.until("the list read again", () -> reloads[0] > 0, 20000);
        // Exactly one more search was sent, and the reloaded list again holds four records.
        assertEquals(2, server.received("SHX520SearchCOW").size());
        assertEquals(4, count(list.getExpandableListAdapter()));
    }
}

/*
 * Checks the message centre against messages written straight into the app's database with
 * DBManager, as the push service would store them, rather than pushed through the server. The test
 * logs in as demo and opens the page from the menu each time it needs fresh rows. It compares each
 * row's item text with the kind's name, its unread count in brackets, and its latest message.
 * Opening a kind's conversation must mark that kind read.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.PopMessageActivity;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The message centre, opened from the menu: the current watch's stored messages, one row a
 * kind with its unread count and latest text; a kind read in its conversation counts as read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {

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
    public void showsTheStoredMessagesByKindAndCountsOnlyTheUnreadOnes() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        ListView rows = openPage(main);
        // Before anything is stored the list is empty and the page says there is no data.
        assertEquals(0, rows.getCount());
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.tips_no_data)));

        // as the push service stores what the platform pushes
        store(main, "86000000000011", "[SHX520_434C_TextPush]", "hello", 3, 1);
        // Of the two text messages, "hello" is read, so the count is 1 and the latest text is "see
        // you", two minutes old.
        store(main, "86000000000011", "[SHX520_434C_TextPush]", "see you", 2, 0);
        store(main, "86000000000011", "[SHX520_004_Location]", "At school", 1, 0);
        // A message from another watch must not appear for the current one.
        store(main, "86000000000029", "[SHX520_004_Location]", "Tom's", 1, 0);
        String location = main.getString(R.string.device_baby_location_messge);
        String text = main.getString(R.string.device_text_push);
        // The location row, at one minute old, comes before the text row.
        assertEquals(List.of(location + " (1)\nAt school", text + " (1)\nsee you"), rowsOf(openPage(main)));

        // Row 0 is the location kind; clicking it opens its conversation.
        openPage(main).performItemClick(null, 0, 0);
        Activity conversation = AppBoot.awaitNext(10000);
        assertTrue(conversation instanceof PopMessageActivity);
        assertTrue(AppBoot.texts(conversation).containsAll(List.of(location, "At school")));
        conversation.finish();
        // Once the conversation is closed, the location row loses its count while the text row
        // keeps its own.
        assertEquals(List.of(location + "\nAt school", text + " (1)\nsee you"), rowsOf(openPage(main)));
    }

    private static ListView openPage(MainActivity main) throws InterruptedException {
        // The fragment shown before the click, so the wait can tell when the message centre has
        // replaced it.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
        main.findViewById(R.id.menu_message_center).performClick();
        // the messages are read on a worker thread: the page has them when it shows rows or says there are none
        AppBoot.until("message centre loaded", () -> main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem) != shown
                && main.findViewById(R.id.listView_message_center) != null
                && (((ListView) main.findViewById(R.id.listView_message_center)).getCount() > 0
                || main.findViewById(R.id.tv_message_center_empty).getVisibility() == android.view.View.VISIBLE), 10000);
        return (ListView) main.findViewById(R.id.listView_message_center);
    }

    /**
     * The adapter items are the row strings themselves, with the kind and count on the first line.
     */
    private static List<Object> rowsOf(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    private static void store(Activity context, String from, String desc, String text, int minutesAgo, int isRead) {
        MG_UserMsgM msg = new MG_UserMsgM();
        // The id joins sender, kind and age, so every call in this test stores a separate row.
        msg._id = from + desc + minutesAgo;
        msg.From = from;
        msg.To = "demo";
        msg.UserId = "demo";
        msg.Desc = desc;
        msg.Context = text;
        msg.MsgType = 2;
        // For example, minutesAgo 3 sets CreateTime 180000 ms before now; the long literal keeps
        // the multiplication in long.
        msg.CreateTime = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        // Only messages stored with IsRead 0 are counted as unread.
        msg.IsRead = isRead;
        new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1).addOrUpdate(msg);
    }
}

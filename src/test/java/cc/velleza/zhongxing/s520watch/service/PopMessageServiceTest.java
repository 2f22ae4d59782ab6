package cc.velleza.zhongxing.s520watch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.PopMessageActivity;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** J46: the platform's pushes reach the phone over MQTT, are kept, notified, popped up and read. */
@RunWith(RobolectricTestRunner.class)
public class PopMessageServiceTest {

    private static final String LILY = "86000000000011";
    private StandInServer s;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void aReplyFromTheUsersWatchIsKeptNotifiedAndReadInItsConversation() throws Exception {
        MainActivity main = logInAndListen();
        s.push("demo", row("86000000000037", "Not my watch", 2));
        s.push("demo", row(LILY, "Home soon", 2));
        AppBoot.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 30000);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Home soon", shadowOf(n).getContentText());
        assertEquals("Lily", shadowOf(n).getContentTitle());
        assertEquals(1, stored("86000000000037").size() + stored(LILY).size());

        n.contentIntent.send();
        PopMessageActivity pop = (PopMessageActivity) AppBoot.deliverNext();
        List<String> shown = AppBoot.texts(pop);
        assertTrue(shown.toString(), shown.contains(pop.getString(R.string.device_reply_messge)));
        assertTrue(shown.toString(), shown.contains("Home soon"));
        assertEquals(1, stored(LILY).get(0).getIsRead());

        s.push("demo", row(LILY, "At the gate", 2));
        AppBoot.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        assertSame(pop, AppBoot.deliverNext());
        AppBoot.settle(200);
        assertTrue(AppBoot.texts(pop).toString(), AppBoot.texts(pop).contains("At the gate"));
    }

    private MainActivity logInAndListen() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        AppBoot.settle(500);
        AppBoot.runStartedServices();
        AppBoot.await(() -> s.subscribed("demo"), 40000);
        return main;
    }

    private static JsonObject row(String from, String context, int msgType) {
        JsonObject row = new JsonObject();
        row.addProperty("From", from);
        row.addProperty("Title", "Lily");
        row.addProperty("Context", context);
        row.addProperty("Desc", "");
        row.addProperty("MsgType", msgType);
        return row;
    }

    private static List<MG_UserMsgM> stored(String from) {
        return new DBManager(RuntimeEnvironment.getApplication(), DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1)
                .findByCondition(MG_UserMsgM.class, false, null, "S520WATCH_From=?", new String[]{from}, null, null, null, null);
    }
}

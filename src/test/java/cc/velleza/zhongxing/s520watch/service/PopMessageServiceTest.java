/*
 * Tests how messages pushed over MQTT by the StandInServer to the demo account are handled. They
 * are stored in the database, raised as notifications, opened in PopMessageActivity and marked
 * read; a Bluetooth alarm is also played, vibrated and shown on MainActivity. logInAndListen
 * starts the push service and waits for its subscription, so pushes are sent only after the client
 * is subscribed. The last test covers DaemonService starting PopMessageService on a time tick when
 * the ActivityManager does not list it, and again when the daemon is destroyed. tearDown stops the
 * app's services before the server.
 */
package cc.velleza.zhongxing.s520watch.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/** The platform's pushes reach the phone over MQTT, are kept, notified, popped up and read. */
@RunWith(RobolectricTestRunner.class)
public class PopMessageServiceTest {

    /**
     * Serial of the watch the expected replies come from.
     */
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
    public void tearDown() throws Exception {
        AppBoot.stopServices();
        s.stop();
    }

    @Test
    public void aReplyFromTheUsersWatchIsKeptNotifiedAndReadInItsConversation() throws Exception {
        logInAndListen();
        // A message from a serial not on the account, then one from Lily.
        s.push("demo", row("86000000000037", "Not my watch", 2));
        s.push("demo", row(LILY, "Home soon", 2));
        AppBoot.until("a notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty(), 30000);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Home soon", shadowOf(n).getContentText());
        assertEquals("New message", shadowOf(n).getContentTitle());
        // Across both senders, exactly one row is stored.
        assertEquals(1, stored("86000000000037").size() + stored(LILY).size());

        // Tapping the notification opens the reply in PopMessageActivity and marks its stored row
        // as read, with IsRead set to 1.
        n.contentIntent.send();
        PopMessageActivity pop = (PopMessageActivity) AppBoot.deliverNext();
        List<String> shown = AppBoot.texts(pop);
        assertTrue(shown.toString(), shown.contains(pop.getString(R.string.device_reply_messge)));
        assertTrue(shown.toString(), shown.contains("Home soon"));
        assertEquals(1, stored(LILY).get(0).getIsRead());

        s.push("demo", row("86000000000029", "Tom is at school", 2));
        AppBoot.until("Tom's notification", () -> "Tom is at school".equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText()), 30000);
        // A message from another watch while the pop-up is open raises a notification but starts
        // no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        s.push("demo", row(LILY, "At the gate", 2));
        AppBoot.until("the reply popped up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        // A later reply from Lily goes to the open PopMessageActivity rather than a new one, which
        // shows it after settling.
        assertSame(pop, AppBoot.deliverNext());
        AppBoot.settle(200);
        assertTrue(AppBoot.texts(pop).toString(), AppBoot.texts(pop).contains("At the gate"));
    }

    @Test
    public void aBluetoothAlarmRingsPopsUpOnTheMapAndStopsWhenItsNotificationIsTapped() throws Exception {
        // Records each data source given to the media player; each is reported as 3000 ms long
        // with no preparation delay.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        MainActivity main = logInAndListen();
        JsonObject alarm = row(LILY, "Lily is out of Bluetooth range", 1);
        // AlarmType 52 on a type 1 row is what this test expects to be handled as a Bluetooth
        // alarm.
        alarm.addProperty("AlarmType", 52);
        s.push("demo", alarm);
        AppBoot.until("the alarm ringing and popped up", () -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(vibrator).isVibrating(), 30000);
        // The alarm sound is the raw resource bluetooth_disconnected_alarm from the app's own
        // package.
        assertTrue(played.contains(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/bluetooth_disconnected_alarm"))));
        // The alarm goes to the running MainActivity, which shows the lost-Bluetooth text.
        assertSame(main, AppBoot.deliverNext());
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.bluetooth_lost_alarm)));

        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        PopMessageActivity pop = (PopMessageActivity) AppBoot.awaitNext(10000);
        // Opening the alarm's notification stops the vibration.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(AppBoot.texts(pop).contains("Lily is out of Bluetooth range"));

        s.push("demo", row("86000000000029", "Tom is at school", 2));
        AppBoot.until("Tom's notification", () -> "Tom is at school".equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText()), 30000);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // Tapping the next notification reuses the open pop-up, which switches to Tom's message
        // and no longer shows the alarm.
        assertSame(pop, AppBoot.deliverNext());
        AppBoot.settle(200);
        assertTrue(AppBoot.texts(pop).contains("Tom is at school"));
        assertFalse(AppBoot.texts(pop).contains("Lily is out of Bluetooth range"));
    }

    @Test
    public void twoMessagesFromTheWatchInTheBackgroundRaiseTwoNotifications() throws Exception {
        logInAndListen();
        // With the app off its main screens, two messages from Lily leave two notifications on
        // show; the first is not replaced.
        AppBoot.leaveMainScreens();
        s.push("demo", row(LILY, "Home soon", 2));
        AppBoot.until("the first notification", () -> notified().contains("Home soon"), 30000);
        s.push("demo", row(LILY, "At the gate", 2));
        AppBoot.until("the second notification", () -> notified().contains("At the gate"), 30000);
        assertEquals(2, notified().size());
        assertTrue(notified().contains("Home soon"));
    }

    @Test
    public void theDaemonAndThePushServiceKeepEachOtherRunning() {
        Application app = RuntimeEnvironment.getApplication();
        AppBoot.wifiOn();
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1);
        // A time tick, while the activity manager lists no running services, makes the daemon
        // start PopMessageService.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppBoot.waitMs(10);
        assertEquals(PopMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices();

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PopMessageService.class);
        // Once PopMessageService is listed as running, the next tick starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppBoot.waitMs(10);
        assertNull(shadowOf(app).getNextStartedService());

        // Destroying the daemon starts PopMessageService again.
        daemon.destroy();
        assertEquals(PopMessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private MainActivity logInAndListen() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        AppBoot.settle(500);
        // Runs the services that login has started, so the push service runs and can subscribe.
        AppBoot.runStartedServices();
        AppBoot.until("the push service subscribed", () -> s.subscribed("demo"), 40000);
        return main;
    }

    /** The texts of the notifications on show. */
    private List<String> notified() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing content text into "null" instead of failing.
            texts.add(String.valueOf(shadowOf(n).getContentText()));
        }
        return texts;
    }

    /**
     * Builds one pushed message row. Title is always New message and Desc is empty; the tests use
     * MsgType 2 for messages and 1 for the alarm.
     */
    private static JsonObject row(String from, String context, int msgType) {
        JsonObject row = new JsonObject();
        row.addProperty("From", from);
        row.addProperty("Title", "New message");
        row.addProperty("Context", context);
        row.addProperty("Desc", "");
        row.addProperty("MsgType", msgType);
        return row;
    }

    private static List<MG_UserMsgM> stored(String from) {
        // Opens the app's message database by the helper's name and version, and reads every
        // MG_UserMsgM row whose S520WATCH_From column equals the given serial.
        return new DBManager(RuntimeEnvironment.getApplication(), DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1)
                .findByCondition(MG_UserMsgM.class, false, null, "S520WATCH_From=?", new String[]{from}, null, null, null, null);
    }
}

/*
 * Drives the step-task page end to end under Robolectric, with the app sending its HTTP traffic
 * through a StandInServer. Each test first calls openTaskPage, which seeds the server with the
 * watch online or offline, logs in, opens the page and waits for its first settings poll. The
 * tests then tap tiles and fill the reward popup, and check both the screens and the requests the
 * server received. server.walk adds steps on the watch's side, and the pages see them only through
 * later polls, so results are awaited with AppBoot.until and a timeout rather than asserted at
 * once.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.view.RoundProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A step task with a reward, its progress polled from the watch's settings, done or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ParentChildrenInteractionFragmentTest {
    /**
     * Serial of the seeded watch; task sends and cancels are expected to carry it as Serialnumber.
     */
    private static final String LILY = "86000000000011";
    private StandInServer server;
    private MainActivity main;

    @After
    public void stopServer() {
        // Leaving the main screens first stops the pages polling before the server they poll is
        // stopped.
        AppBoot.leaveMainScreens(); // the pages stop polling
        server.stop();
    }

    @Test
    public void aTaskWithARewardRunsUntilTheWatchHasWalkedItsSteps() throws Exception {
        openTaskPage(true);
        // The normal tile opens the reward popup rather than sending anything.
        main.findViewById(R.id.isssue_normal_task).performClick();
        PopupWindow rewards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(rewards.isShowing());
        rewards.getContentView().findViewById(R.id.id_buttonSend).performClick();
        // Sending with an empty reward name only shows a toast, and the empty received list below
        // proves that no request went out.
        assertEquals("Please enter a reward", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("SHX520ParentChildInteraction").isEmpty());

        ((EditText) rewards.getContentView().findViewById(R.id.id_edRewardName)).setText("Ice cream");
        rewards.getContentView().findViewById(R.id.id_buttonSend).performClick();
        // The progress page replaces the tiles only after the server answers the send, so it is
        // awaited rather than asserted.
        AppBoot.until("the progress page", () -> top(main) instanceof PedometterTaskProgressFragment, 30000);
        assertFalse(rewards.isShowing());
        // The request is compared as compact JSON text, so the key order reward, Value,
        // Serialnumber matters; the normal tile asks for 6000 steps.
        assertEquals("{\"reward\":\"Ice cream\",\"Value\":6000,\"Serialnumber\":\"" + LILY + "\"}",
                server.received("SHX520ParentChildInteraction").get(0).toString());
        View progress = top(main).getView();
        assertEquals("6000", ((TextView) progress.findViewById(R.id.tv_task_step)).getText().toString());

        // 1500 of the 6000 target steps is 25 percent, which the ring shows after the next poll.
        server.walk(LILY, 1500);
        RoundProgressBar ring = progress.findViewById(R.id.pb_task_progress);
        AppBoot.until("a quarter of the ring", () -> ring.getProgress() == 25, 30000);
        // 4500 more makes 6000 in all, the whole target, so the next poll moves to the complete
        // page.
        server.walk(LILY, 4500);
        AppBoot.until("the task done", () -> top(main) instanceof PedometerTaskCompleteFragment, 30000);
        // The complete page shows the reward typed into the popup.
        assertEquals("Ice cream", ((TextView) main.findViewById(R.id.tv_task_reward)).getText().toString());

        main.findViewById(R.id.btn_task_complete).performClick();
        // Thirty rounds of a 20 ms wait and a draw into a 1x1 bitmap, about 600 ms of drawn
        // frames, let the drawer finish its slide before the menu is checked.
        for (int frame = 0; frame < 30; frame++) { // the drawer slides open as the screen draws
            AppBoot.waitMs(20);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(main.isMenuShowing());
    }

    @Test
    public void aRunningTaskLeavesOnlyItsOwnTileAndCanBeCancelled() throws Exception {
        openTaskPage(true);
        main.findViewById(R.id.isssue_simple_task).performClick();
        PopupWindow rewards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) rewards.getContentView().findViewById(R.id.id_edRewardName)).setText("Park");
        rewards.getContentView().findViewById(R.id.id_buttonSend).performClick();
        AppBoot.until("the progress page", () -> top(main) instanceof PedometterTaskProgressFragment, 30000);

        // back on the tiles, the settings polled tell that the easy task runs
        main.onBackPressed();
        // The hard tile turning off shows that a poll after going back has seen the running easy
        // task.
        AppBoot.until("the other tiles off", () -> !main.findViewById(R.id.isssue_hard_task).isEnabled(), 30000);
        assertTrue(top(main) instanceof ParentChildrenInteractionFragment);
        assertTrue(main.findViewById(R.id.isssue_simple_task).isEnabled());
        assertFalse(main.findViewById(R.id.isssue_normal_task).isEnabled());
        // Tapping the running task's tile reopens its progress page; the count of one send below
        // proves that no second task was sent.
        main.findViewById(R.id.isssue_simple_task).performClick();
        AppBoot.until("the progress page again", () -> top(main) instanceof PedometterTaskProgressFragment, 30000);
        assertEquals(1, server.received("SHX520ParentChildInteraction").size());

        // Cancel sends only the watch's serial and returns to the tiles.
        main.findViewById(R.id.btn_navbar_cancel).performClick();
        AppBoot.until("the tiles back", () -> top(main) instanceof ParentChildrenInteractionFragment, 30000);
        assertEquals("{\"Serialnumber\":\"" + LILY + "\"}", server.received("SHX520CancelParentChildInteraction").get(0).toString());
        // The tiles are enabled again only once a later poll finds no running task.
        AppBoot.until("every tile on", () -> main.findViewById(R.id.isssue_hard_task).isEnabled(), 30000);
        assertTrue(main.findViewById(R.id.isssue_normal_task).isEnabled());
    }

    @Test
    public void anOfflineWatchTakesNoTask() throws Exception {
        openTaskPage(false);
        main.findViewById(R.id.isssue_hard_task).performClick();
        PopupWindow rewards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) rewards.getContentView().findViewById(R.id.id_edRewardName)).setText("Zoo");
        rewards.getContentView().findViewById(R.id.id_buttonSend).performClick();
        // The offline answer comes with the server's reply, so the toast is awaited.
        AppBoot.until("the offline toast", () -> "The watch is offline".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // The request still went out, carrying the hard tile's 12000 steps.
        assertEquals(12000, server.received("SHX520ParentChildInteraction").get(0).get("Value").getAsInt());
        // On failure the popup stays open and the tiles stay on top.
        assertTrue(rewards.isShowing());
        assertTrue(top(main) instanceof ParentChildrenInteractionFragment);
    }

    /** Logs in as demo, with Lily online or not, and opens the step task page from the menu. */
    private void openTaskPage(boolean online) throws Exception {
        // Copies the default seed with IsOnline set on the first device's LastLocation into a temp
        // file, from which the server then starts.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)), "UTF-8")).getAsJsonObject();
        seed.getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("LastLocation").addProperty("IsOnline", online);
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes("UTF-8"));
        server = StandInServer.start(0, 0, file);
        server.useAsHttpProxy();
        main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_step_task).performClick();
        // Waits for the settings as well as the page, because the progress page is handed the
        // settings from that first poll.
        AppBoot.until("the task page and its first poll", () -> top(main) instanceof ParentChildrenInteractionFragment
                && polled(top(main)), 30000);
    }

    /** Whether the page holds the watch's settings from its first poll, which the progress page is handed. */
    private static boolean polled(Fragment page) {
        try {
            // Reads the page's private config field; a missing field becomes an AssertionError so
            // the helper needs no checked exception.
            Field config = ParentChildrenInteractionFragment.class.getDeclaredField("config");
            config.setAccessible(true);
            return config.get(page) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment top(MainActivity main) {
        // The page on top is whichever fragment sits in layout_fragment_listitem.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }
}

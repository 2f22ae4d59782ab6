package cn.com.zalrivik.pub.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.venvy.common.webview.WebViewDialog;
import cn.com.zalrivik.pub.Provider;
import cn.com.zalrivik.pub.VideoPlusAdapter;
import cn.com.zalrivik.venvy.listener.IMediaControlListener;
import cn.com.zalrivik.venvy.utils.FileUtil;
import cn.com.zalrivik.venvy.utils.ParseUtil;
import cn.com.zalrivik.venvy.utils.PreferenceUtils;
import cn.com.zalrivik.venvy.utils.UnixUtil;
import standin.server.StandInServer;

/**
 * The VideoOS overlay as MusicActivity runs it (a VideoOsView in its layout, its adapter, then
 * start), against the stand-in's VideoOS data: a tip at 2-5 s, an ad at 8-11 s once a day, a live flow.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOsViewTest {
    private StandInServer server;
    private Activity activity;
    private VideoOsView view;
    /**
     * Playback time in milliseconds that getCurrentPosition returns. It is volatile so that writes
     * from the test thread are seen by whichever thread calls getCurrentPosition.
     */
    private volatile long position = 1000;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        System.setProperty("venvy.mqtt.server", "tcp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.mqttPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new VideoOsView(activity);
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVideoOSAdapter(new VideoPlusAdapter() {
            @Override
            public Provider createProvider() {
                return new Provider.Builder().setAppKey("YOUR_APP_KEY").setHorVideoHeight(0).setHorVideoWidth(0)
                        .setVerVideoWidth(0).setVerVideoHeight(0).setVideoPath("http://cdn.audio.example/song.mp3")
                        .setVideoType(4).setVideoTitle("ttt").build();
            }

            @Override
            public IMediaControlListener buildMediaController() {
                return new IMediaControlListener() {
                    public void start() {
                    }

                    public void pause() {
                    }

                    public void restart() {
                    }

                    // Reads the shared field on every call, so a test changes what the overlay
                    // sees by assigning `position`.
                    public long getCurrentPosition() {
                        return position;
                    }

                    public void stop() {
                    }

                    public void seekTo(long position) {
                    }
                };
            }
        });
        // start() comes after setVideoOSAdapter, because the adapter supplies the provider and the
        // controller the overlay polls.
        view.start();
        // The tip's layout file comes from the framework update.
        waitUntil(() -> ParseUtil.onJsonTree(FileUtil.readFile(activity, String.valueOf("GatTip".hashCode()))) != null);
    }

    @After
    public void tearDown() {
        // The overlay is stopped and destroyed before the server goes down.
        view.stop();
        view.destroy();
        server.stop();
    }

    @Test
    public void aTagShowsInsideItsTimeWindowAndItsClickOpensTheLink() {
        // The tip's window is 2-5 s. At 3000 the tip is inside it, at 6000 it is past it, and at
        // 4000 it is back inside, so the tag must appear, leave and reappear.
        position = 3000;
        waitUntil(() -> tags() == 1);
        position = 6000;
        waitUntil(() -> tags() == 0);
        position = 4000;
        waitUntil(() -> tags() == 1);

        ((ViewGroup) view.getLandscapeShowLayout().getChildAt(0)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebViewDialog && dialog.isShowing());
        assertEquals(0, tags());
    }

    @Test
    public void aLiveTagShowsOnShowFlowAndGoesOnHideFlow() {
        // The counter lives in a one-element array because the lambda can only capture effectively
        // final locals. It resends the live flow on steps 0, 10, 20 and so on until the tag shows.
        int[] tries = {0};
        waitUntil(() -> {
            if (tries[0]++ % 10 == 0) {
                server.videoOsLive(true);
            }
            return tags() == 1;
        });
        server.videoOsLive(false);
        waitUntil(() -> tags() == 0);
    }

    @Test
    public void anAdShowsAtMostOncePerDay() {
        // The ad's window is 8-11 s. It is entered once, left at 12000, and then entered again.
        position = 9000;
        waitUntil(() -> tags() == 1);
        position = 12000;
        waitUntil(() -> tags() == 0);
        position = 9000;
        // The condition never holds, so all 50 steps run (5 s of looper clock) before the
        // assertion that nothing showed.
        waitUntil(() -> false, 50);
        assertEquals(0, tags());

        // Backdates the stored show time for "ad-1" by two days (2*24*3600*1000 = 172,800,000 ms),
        // so the once-a-day limit lets the ad show again.
        PreferenceUtils.putAdsUnixStat(activity, "videoosadsunix", "ad-1", UnixUtil.getUnix(activity) - 2 * 24 * 3600 * 1000L);
        position = 12000;
        // Leaves the window for a second of looper clock before re-entering it at 9000.
        idle(1000);
        position = 9000;
        waitUntil(() -> tags() == 1);
    }

    private int tags() {
        return view.getLandscapeShowLayout().getChildCount();
    }

    private void idle(long millis) {
        // Advances the main looper's fake clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (100 ms of its clock a step) while the stand-in answers, until the condition holds. */
    private void waitUntil(BooleanSupplier condition) {
        // 300 steps give up to 30 s of looper clock; the assertion fails the test if the condition
        // still does not hold.
        waitUntil(condition, 300);
        assertTrue(condition.getAsBoolean());
    }

    private void waitUntil(BooleanSupplier condition, int steps) {
        // The condition is checked before each step, so a condition that already holds costs no
        // time.
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                // idle only moves the looper's clock. The real sleep gives the server and
                // background threads time to answer.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

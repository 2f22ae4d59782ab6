package cn.yc.base.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonObject;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.fragment.EarlyeducationFragmentTest;
import cn.com.zalrivik.pub.os.VideoOsView;
import cn.yc.base.R;
import cn.yc.base.bean.EdBean;
import cn.yc.base.bean.message.MusicEventMessage;
import io.vov.vitamio.widget.video.CustomVideoView;
import standin.server.StandInServer;

/** A content plays on the phone under the VideoOS overlay: pause, next and previous, seek, and the next one at its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MusicActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        System.setProperty("venvy.mqtt.server", "tcp://127.0.0.1:" + server.mqttPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsPausesSkipsSeeksAndGoesOn() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(cc.velleza.zhongxing.s520watch.R.id.menu_early_education).performClick();
        EarlyeducationFragmentTest.tap(main, "儿歌");
        EarlyeducationFragmentTest.tap(AppBoot.awaitNext(20000), "经典儿歌");
        EarlyeducationFragmentTest.tap(AppBoot.awaitNext(20000), "小星星");
        Activity detail = AppBoot.awaitNext(20000);
        AppBoot.until("contents listed", () -> AppBoot.texts(detail).contains("两只老虎"), 20000);
        // The players know the two songs, asked for with the device token the grid fetched.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("music_config", 0).getString("music_token", null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ed-media.example/audio/1001.mp3?token=" + token), new ShadowMediaPlayer.MediaInfo(95000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ed-media.example/audio/1002.mp3?token=" + token), new ShadowMediaPlayer.MediaInfo(80000, 0));
        // The cover turns without end: frames run only as the clock goes on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        detail.findViewById(cc.velleza.zhongxing.s520watch.R.id.video_didate_play).performClick();
        Activity player = AppBoot.awaitNext(20000);
        CustomVideoView video = player.findViewById(R.id.music_video);
        playUntil(player, R.id.music_time_start, "00:03");
        assertTrue(AppBoot.texts(player).containsAll(List.of("小星星", "Traditional", "01:35")));
        player.findViewById(R.id.music_play).performClick();
        assertFalse(video.isPlaying());
        // Paused at 3 s, inside the overlay's tip window (2-5 s), until the overlay shows its tip.
        playOn("overlay tip shown", () -> AppBoot.texts(player).contains("Sing along: the song's words"));
        assertEquals(3000, video.getCurrentPosition());
        assertEquals("http://ed-media.example/audio/1001.mp3", config(0));
        player.findViewById(R.id.music_play).performClick();
        assertTrue(video.isPlaying());

        // Each track takes the controls once it has started (its time past 0).
        player.findViewById(R.id.music_right).performClick();
        playUntil(player, R.id.music_time_end, "01:20");
        playUntil(player, R.id.music_time_start, "00:01");
        assertTrue(AppBoot.texts(player).contains("两只老虎"));
        player.findViewById(R.id.music_left).performClick();
        playUntil(player, R.id.music_time_end, "01:35");
        playUntil(player, R.id.music_time_start, "00:01");
        assertTrue(AppBoot.texts(player).contains("小星星"));

        drag(player.findViewById(R.id.music_seekbar), 0.99f);
        AppBoot.waitMs(20);
        assertTrue(video.getCurrentPosition() >= 94000);
        playUntil(player, R.id.music_time_end, "01:20");
        assertTrue(AppBoot.texts(player).contains("两只老虎"));
        assertTrue(video.isPlaying());
        assertEquals("http://ed-media.example/audio/1002.mp3", config(server.received("api/config").size() - 1));

        // Closed right after going back a song, with the answer to that song's config on its way: the
        // overlay asks nothing more, subscribes to no topic, and a live flow shows no tag in it.
        playUntil(player, R.id.music_time_start, "00:01");
        VideoOsView overlay = (VideoOsView) ((ViewGroup) player.findViewById(R.id.root_bottom)).getChildAt(1);
        int configs = server.received("api/config").size();
        List<Integer> sent = overlayRequests();
        player.findViewById(R.id.music_left).performClick();
        while (server.received("api/config").size() == configs) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        player.findViewById(R.id.music_close).performClick();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnStop(player);
        instrumentation.callActivityOnDestroy(player);
        for (int i = 0; i < 6; i++) {
            server.videoOsLive(true);
            AppBoot.waitMs(500);
            AppBoot.settle(500);
        }
        assertEquals(sent, overlayRequests());
        assertEquals(0, overlay.getLandscapeShowLayout().getChildCount());
    }

    @Test
    public void theLastSongsEndAsksForTheNextPageOnceWhileItLoads() throws Exception {
        EdBean.AudioinfosBean.ContentsBean song = new EdBean.AudioinfosBean.ContentsBean();
        song.setId("1002");
        song.setIcon("http://ed-media.example/icon/1002.png");
        song.setPlay_url("http://ed-media.example/audio/1002.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPlay_url()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Activity player = AppBoot.open(new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("EduResource", song).putParcelableArrayListExtra("EduResourceList", new ArrayList<>(List.of(song))));
        playUntil(player, R.id.music_time_start, "00:01");
        // From here on the content API answers nothing, so the next page stays on its way.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            AppBoot.waitMs(5000);
        } finally {
            server.useAsHttpProxy();
        }
        Field data = MusicActivity.class.getDeclaredField("mData");
        data.setAccessible(true);
        // one page on from the first: items 1 to 20
        assertEquals("1", ((MusicEventMessage) data.get(player)).getRequest().getOffset());
    }

    /** How many MQTT registration, global, flow and summary requests the VideoOS service has had. */
    private List<Integer> overlayRequests() {
        return Stream.of("api/mqtt", "api/global", "api/flow", "api/server/summary").map(api -> server.received(api).size()).collect(Collectors.toList());
    }

    private static void playUntil(Activity player, int label, String time) throws InterruptedException {
        playOn(time + " shown", () -> time.contentEquals(((TextView) player.findViewById(label)).getText()));
    }

    /** Runs the clock on, half a second at a time, letting the overlay's requests answer, until the condition holds (20 s of waiting at most). */
    private static void playOn(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue(what, System.currentTimeMillis() < end);
            AppBoot.waitMs(500);
            AppBoot.settle(100);
        }
    }

    /** The video the overlay asked the VideoOS service about, in its config request of that index. */
    private String config(int index) {
        JsonObject sent = server.received("api/config").get(index);
        return new String(Base64.decode(sent.get("url").getAsString(), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** Drags the seek bar's thumb from its start to the fraction of its width. */
    private static void drag(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }
}

/*
 * Tests the voice page with a shadowed microphone and media player, so recording and playback run
 * under Robolectric. Microphone writes RECORDED into the recorder's output file, and the
 * media-info provider set in setUp records every data source the player opens into played. The
 * first test holds the talk button and checks the upload. It then uploads a reply as if from the
 * watch, pushes a message row to demo, and waits for the reply to be listed, downloaded and
 * played. The second test checks that a short press is dropped and that an upload made while the
 * server is down is kept as failed.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The user holds the talk button, the recording is uploaded to the watch with its text parts,
 * and the watch's spoken reply is downloaded into the list and played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceActivityTest.Microphone.class)
public class VoiceActivityTest {

    /**
     * Serial of the watch that the recording goes to and the reply comes from.
     */
    private static final String LILY = "86000000000011";
    private static final String PLATFORM = "http://www.watch-server.example";
    /**
     * Both arrays start with the AMR file header, and each is compared byte for byte after its
     * upload or download.
     */
    private static final byte[] RECORDED = "#!AMR\n recorded on the phone".getBytes();
    private static final byte[] REPLY = "#!AMR\n the watch's reply".getBytes();

    /** The phone's microphone: the recorder writes what it hears into its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // super.start keeps the shadow's own start behaviour. The write then fills the output
            // file with RECORDED so the uploaded bytes can be checked, and an IOException is
            // rethrown unchecked because start declares none.
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(RECORDED);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private StandInServer s;
    /**
     * A CopyOnWriteArrayList lets the provider callback add sources while the polling lambda reads
     * the list.
     */
    private final List<DataSource> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 1000 ms length and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() throws Exception {
        // Services started by openVoice(true) are stopped before the server.
        AppBoot.stopServices();
        s.stop();
    }

    @Test
    public void aRecordingGoesToTheWatchAndItsReplyIsDownloadedAndPlayed() throws Exception {
        VoiceActivity voice = openVoice(true);
        hold(voice, 3000);
        AppBoot.until("the recording uploaded", () -> !s.uploads().isEmpty(), 20000);
        // The first upload is the recording. Its fields address LILY with message type 5, the
        // voice description and IsTODevice true, and leave Context and ImageIndex empty.
        JsonObject sent = s.uploads().get(0);
        assertEquals(LILY, sent.get("To").getAsString());
        assertEquals("5", sent.get("MsgType").getAsString());
        assertEquals("[SHX520_434B_Voice]", sent.get("Desc").getAsString());
        assertEquals("true", sent.get("IsTODevice").getAsString());
        assertEquals("", sent.get("Context").getAsString());
        assertEquals("", sent.get("ImageIndex").getAsString());
        // Downloading the stored Url returns exactly the bytes the microphone wrote.
        assertArrayEquals(RECORDED, call(new Request.Builder().url(PLATFORM + "/Tools/SHX520Dow.ashx?FileName=" + sent.get("Url").getAsString())));

        // The reply is uploaded the same way the phone uploads, then announced to demo by a pushed
        // row that names its stored file as Url.
        String reply = uploadFromWatch();
        JsonObject row = new JsonObject();
        row.addProperty("From", LILY);
        row.addProperty("Title", "Lily");
        row.addProperty("Desc", "[SHX520_434B_Voice]");
        row.addProperty("Url", reply);
        row.addProperty("MsgType", 5);
        s.push("demo", row);
        // The pushed message starts an activity, and deliverNext must hand it to the voice page
        // that is already open, not to a new one.
        AppBoot.until("the reply popped up", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30000);
        assertSame(voice, AppBoot.deliverNext());
        File downloaded = new File(VellezaConfig.RECORED_DIR + reply);
        ListView list = voice.findViewById(R.id.voice_listview);
        // Two rows means the sent recording plus the reply. The download is complete once the
        // file's length equals REPLY's.
        AppBoot.until("the reply listed and downloaded", () -> list.getChildCount() == 2 && downloaded.length() == REPLY.length, 20000);
        assertArrayEquals(REPLY, Files.readAllBytes(downloaded.toPath()));

        // The play control is the first child of the reply row's voice container.
        View play = ((ViewGroup) list.getChildAt(1).findViewById(R.id.voice)).getChildAt(0);
        DataSource replyFile = DataSource.toDataSource(downloaded.getAbsolutePath());
        // Keeps tapping play until the player has opened the downloaded file as a data source.
        AppBoot.until("the reply played", () -> {
            play.performClick(); // tapped again while the download is still finishing
            return played.contains(replyFile);
        }, 10000);
    }

    @Test
    public void aPressOfASecondOrLessIsNotSentAndAFailedUploadIsMarkedAndKept() throws Exception {
        VoiceActivity voice = openVoice(false);
        hold(voice, 300);
        // A 300 ms hold is too short, so the asserted toast shows and nothing is listed.
        AppBoot.settle(1000);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        ListView list = voice.findViewById(R.id.voice_listview);
        assertEquals(0, list.getCount());

        // With the server stopped, the next upload cannot reach it.
        s.stop();
        hold(voice, 3000);
        // One stored message with send state -1 means the failed upload was kept, not dropped.
        AppBoot.until("the failed upload kept", () -> failed().size() == 1, 20000);
        assertEquals(LILY, failed().get(0).getTo());
        ViewGroup row = list.getChildAt(0).findViewById(R.id.voice);
        // The last child of the row's voice container carries the load_fail drawable.
        assertEquals(R.drawable.load_fail, shadowOf(row.getChildAt(row.getChildCount() - 1).getBackground()).getCreatedFromResId());
        assertTrue(s.uploads().isEmpty());
    }

    private static List<MG_UserMsgM> failed() {
        // Selects MG_UserMsgM rows whose S520WATCH_SendState is "-1", with no ordering or limit.
        return new DBManager(RuntimeEnvironment.getApplication(), DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1)
                .findByCondition(MG_UserMsgM.class, false, null, "S520WATCH_SendState=?", new String[]{"-1"}, null, null, null, null);
    }

    /** From the map page's record button, with the push service listening for the watch's replies or not. */
    private VoiceActivity openVoice(boolean listen) throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        if (listen) {
            // Gives login's follow-up work time to run, then starts the services it queued and
            // waits until demo is subscribed, so a pushed reply cannot arrive before the push
            // service listens.
            AppBoot.settle(500);
            AppBoot.runStartedServices();
            AppBoot.until("the push service subscribed", () -> s.subscribed("demo"), 40000);
        }
        main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem).getView()
                .findViewById(R.id.imageButton_recored).performClick();
        return (VoiceActivity) AppBoot.awaitNext(5000);
    }

    private static void hold(VoiceActivity voice, long ms) throws InterruptedException {
        View talk = voice.findViewById(R.id.voice_record_btn);
        // Down at time 0 and up at ms, with a real wait in between, so both the event times and
        // the elapsed time reflect the hold length.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppBoot.settle(ms);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The watch uploads its spoken reply to the platform as the phone does; returns the stored name. */
    private static String uploadFromWatch() throws IOException {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("filename", "reply.amr", RequestBody.create(MediaType.parse("application/octet-stream"), REPLY))
                .addFormDataPart("To", "demo")
                .addFormDataPart("Desc", "[SHX520_434B_Voice]")
                .build();
        byte[] answer = call(new Request.Builder().url(PLATFORM + "/Server/PushMessage.ashx").post(body));
        // The platform answers with JSON whose FileName is the stored name, which is used as Url
        // in the pushed row.
        return JsonParser.parseString(new String(answer, StandardCharsets.UTF_8)).getAsJsonObject().get("FileName").getAsString();
    }

    private static byte[] call(Request.Builder request) throws IOException {
        // try-with-resources closes the response after its body has been read in full.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().bytes();
        }
    }
}

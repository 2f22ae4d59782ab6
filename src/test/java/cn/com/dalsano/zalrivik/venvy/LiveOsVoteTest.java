/*
 * Shows one parsed text vote in MgTxtVote, clicks an option, and checks both the panel and the
 * single request sent. setUp starts an HttpServer on the loopback address that records the method,
 * path and body of every request and answers 200 with no body. It then points the JVM's HTTP proxy
 * at that server and initialises LiveOsManager; tearDown undoes the proxy and stops the server.
 * votes filters the recorded requests down to vote posts. find locates a TextView by exact text
 * and is shared with LiveOsExample.
 */
package cn.com.dalsano.zalrivik.venvy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseAdsBallUtil;
import cn.com.dalsano.zalrivik.venvy.view.votes.MgTxtVote;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A text vote parsed from its ball, voted in once. The LiveOS host is answered by a recorder. */
@RunWith(RobolectricTestRunner.class)
public class LiveOsVoteTest {
    /**
     * Package-visible; multiple is 2, and Anna and Ben start at 10 and 5.
     */
    static final String BALL = "{\"_id\":\"ball1\",\"title\":\"Who sings best?\",\"multiple\":2,\"qoptions\":["
            + "{\"_id\":\"optA\",\"title\":\"Anna\",\"count\":10},{\"_id\":\"optB\",\"title\":\"Ben\",\"count\":5}]}";

    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // The proxy is set before init so that LiveOS's requests reach this server.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        LiveOsManager.init(Robolectric.setupActivity(Activity.class), "test-key");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    @Test
    public void votingRaisesTheCountByTheMultipleAndSendsTheVoteOnce() throws Exception {
        AdsOrBallBean ball = new ParseAdsBallUtil().parseData(new JSONObject(BALL));
        MsgBean msg = new MsgBean();
        msg.setId("tag1");
        msg.setBall(ball);
        msg.setQoptions(ball.getQoption());
        Activity activity = Robolectric.setupActivity(Activity.class);
        MgTxtVote panel = new MgTxtVote(activity);
        activity.setContentView(panel);
        panel.show(667, 375, msg);

        ((View) find(panel, "Anna").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Anna goes from 10 to 12, raised by multiple 2; with Ben still at 5 the panel shows 12 /
        // 17 = 70.588 percent, displayed as 70.59.
        assertEquals(12, msg.getQoptions().get(0).getCount());
        assertEquals("70.59", find(panel, "70.59").getText().toString());

        // A new panel for the same message must open on its results: the option rows have no click
        // listener.
        MgTxtVote reopened = new MgTxtVote(activity);
        activity.setContentView(reopened);
        reopened.show(667, 375, msg);
        assertFalse("a voted tag opens on its results", ((View) find(reopened, "Anna").getParent()).hasOnClickListeners());
        // The vote is sent off the main thread, so the test polls up to 5 s for it, then waits 200
        // ms more so that a second vote would also be counted.
        long end = System.currentTimeMillis() + 5000;
        while (votes().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertEquals(1, votes().size());
        String vote = votes().get(0);
        // The path carries the MsgBean's id; the body carries optionIdx 0 for Anna, the first
        // option, and multiple 2.
        assertTrue(vote, vote.startsWith("POST /api/v1/adsTags/tag1/vote "));
        assertTrue(vote, vote.contains("optionIdx=0") && vote.contains("multiple=2"));
    }

    private List<String> votes() {
        List<String> votes = new ArrayList<>();
        // Iterating a synchronized list needs its lock held while handler threads may still add.
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains("/vote")) {
                    votes.add(r);
                }
            }
        }
        return votes;
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null when none
     * does; unlike collect in LiveOsExample, it also looks inside hidden views.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

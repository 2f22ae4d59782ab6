/*
 * Runs LiveOS under Robolectric with StandInServer as the HTTP proxy, printing each step instead
 * of asserting. Ball JSON is parsed with ParseAdsBallUtil and wrapped into a MsgBean by message.
 * It is then shown in MgTxtVote and MgImgVote panels on one FrameLayout and clicked. A text-vote
 * click is passed back to the host, which posts it through the PandaVoteUtil built by panda.
 * settle advances the main looper while network answers arrive, and texts and collect read what
 * the views display. The parsed anchor page drives the shortcut and dot factories, and the server
 * is stopped in finally whatever fails.
 */
package cn.com.dalsano.zalrivik.venvy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.dalsano.zalrivik.venvy.domain.AdsOrBallBean;
import cn.com.dalsano.zalrivik.venvy.domain.AnchorResultBean;
import cn.com.dalsano.zalrivik.venvy.domain.MsgBean;
import cn.com.dalsano.zalrivik.venvy.domain.QoptionsBean;
import cn.com.dalsano.zalrivik.venvy.domain.XyAndSizeBean;
import cn.com.dalsano.zalrivik.venvy.entry.listeners.VoteListener;
import cn.com.dalsano.zalrivik.venvy.helper.LocationHelper;
import cn.com.dalsano.zalrivik.venvy.presenter.LiveOsManager;
import cn.com.dalsano.zalrivik.venvy.url.Release;
import cn.com.dalsano.zalrivik.venvy.util.PandaVoteUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseAdsBallUtil;
import cn.com.dalsano.zalrivik.venvy.util.parse.ParseAnchorUtil;
import cn.com.dalsano.zalrivik.venvy.view.CloudWindow;
import cn.com.dalsano.zalrivik.venvy.view.anchor.factory.LandscapeDotViewFactory;
import cn.com.dalsano.zalrivik.venvy.view.anchor.factory.ShotcutFactory;
import cn.com.dalsano.zalrivik.venvy.view.anchor.shortcuts.BaseShotcut;
import cn.com.dalsano.zalrivik.venvy.view.votes.MgImgVote;
import cn.com.dalsano.zalrivik.venvy.view.votes.MgTxtVote;
import cn.com.dalsano.zalrivik.venvy.view.wallets.WalletView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The LiveOS example, run by README's command: LiveOS starts, and from parsed JSON a text
 * vote is shown and voted in (the host sends its vote with PandaVoteUtil), then an image vote, a
 * wallet badge counting down and the anchor shortcut cards, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOsExample {
    /**
     * multiple is 2, so one vote raises the chosen option's count by 2, as LiveOsVoteTest asserts
     * for the same setting.
     */
    private static final String TEXT_VOTE = "{\"_id\":\"ball-txt\",\"title\":\"Who sings best tonight?\",\"multiple\":2,"
            + "\"url\":\"http://live.sdkvendor.example/sponsor\",\"qoptions\":[{\"_id\":\"a\",\"title\":\"Anna\",\"count\":10},"
            + "{\"_id\":\"b\",\"title\":\"Ben\",\"count\":5},{\"_id\":\"c\",\"title\":\"Chen\",\"count\":0}]}";
    /**
     * Two options with very different counts and a multiple of 1.
     */
    private static final String IMAGE_VOTE = "{\"_id\":\"ball-img\",\"title\":\"Best dish\",\"multiple\":1,\"qoptions\":["
            + "{\"_id\":\"d1\",\"title\":\"Dumplings\",\"pic\":\"http://sdkcdn.sdkvendor.example/images/d1.png\",\"count\":12344},"
            + "{\"_id\":\"d2\",\"title\":\"Noodles\",\"pic\":\"http://sdkcdn.sdkvendor.example/images/d2.png\",\"count\":800}]}";
    /**
     * The wallet ball sets displayCountDown, so the badge has a countdown to show over the
     * readings below.
     */
    private static final String WALLET = "{\"_id\":\"ball-wallet\",\"pic\":\"http://sdkcdn.sdkvendor.example/images/wallet.png\","
            + "\"displayCountDown\":true,\"mobileUrl\":\"http://live.sdkvendor.example/wallet\"}";
    /**
     * Three items of types _vote_, _shop_ and _txt_, the last with no style, so each can lead the
     * factories to a different card and dot.
     */
    private static final String ANCHORS = "{\"_id\":\"anchor1\",\"pn\":1,\"ps\":10,\"count\":3,\"result\":["
            + "{\"type\":\"_vote_\",\"style\":10200,\"desc\":[{\"content\":\"Who sings best tonight?\"}]},"
            + "{\"type\":\"_shop_\",\"style\":1,\"desc\":[{\"content\":\"Stage microphone\"},{\"content\":\"199 yuan\"}]},"
            + "{\"type\":\"_txt_\",\"desc\":[{\"content\":\"Tonight's line-up\"}]}]}";

    @Test
    public void run() throws Exception {
        // The proxy is set before init, so LiveOS's requests from startup on go to this server.
        StandInServer server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            FrameLayout screen = new FrameLayout(activity);
            activity.setContentView(screen);
            // init runs before any panel is shown; the print below reads the platform info it sets
            // up.
            LiveOsManager.init(activity, "demo-app-key");
            print("LiveOS started: business " + LiveOsManager.sLivePlatform.getPlatformInfo().getBuId() + ", SDK " + Release.SDK_VERSION);

            // Final because the click listener captures it to build the vote.
            final MsgBean txtMsg = message("live-tag-1", new ParseAdsBallUtil().parseData(new JSONObject(TEXT_VOTE)));
            final MgTxtVote txtVote = new MgTxtVote(activity);
            // The panel does not post the vote itself: the listener receives the option id, and
            // the host sends it through PandaVoteUtil.
            txtVote.setVoteClickListener(new CloudWindow.OnVoteClickListener() {
                @Override
                public void onVoteClick(String optionId) {
                    print("host sends the vote for option " + optionId + " with PandaVoteUtil");
                    panda(activity, txtMsg, optionId, txtVote).postData(null);
                }
            });
            screen.addView(txtVote);
            txtVote.show(667, 375, txtMsg);
            settle(500);
            print("text vote shows: " + texts(txtVote));
            ((View) find(txtVote, "Anna").getParent()).performClick();
            // Two seconds of looper time, taken in steps, lets the vote's network answer and the
            // updates it posts reach the panel.
            settle(2000);
            print("after voting for Anna: " + texts(txtVote));
            // Read from the MsgBean's options, the list the panel was shown with.
            print("Anna's count is now " + txtMsg.getQoptions().get(0).getCount());
            // A second PandaVoteUtil post for option a, sent outside the panel; voteSuccess or
            // voteFailed prints how the server took it.
            panda(activity, txtMsg, "a", txtVote).postData(null);
            settle(300);
            screen.removeView(txtVote);

            MsgBean imgMsg = message("live-tag-2", new ParseAdsBallUtil().parseData(new JSONObject(IMAGE_VOTE)));
            MgImgVote imgVote = new MgImgVote(activity);
            screen.addView(imgVote);
            imgVote.show(667, 375, imgMsg);
            settle(500);
            print("image vote shows: " + texts(imgVote));
            // The image panel is voted through the button with this label; the print after it
            // names Dumplings, the first option.
            find(imgVote, "投票").performClick();
            settle(2000);
            print("after voting for Dumplings: " + texts(imgVote));
            screen.removeView(imgVote);

            MsgBean walletMsg = message("live-tag-3", new ParseAdsBallUtil().parseData(new JSONObject(WALLET)));
            // Duration 3 and close time 2 feed the wallet's countdown, read out over the four
            // one-second steps below.
            walletMsg.setDuration(3);
            walletMsg.setCloseTime(2);
            // updateLocation turns this placement and the LocationHelper's four values into the
            // margins and size printed after addView.
            XyAndSizeBean place = new XyAndSizeBean();
            place.setX(70);
            place.setY(20);
            place.setWidth(15);
            place.setHeight(15);
            walletMsg.setXyAndSizeBean(place);
            WalletView wallet = new WalletView(activity);
            // The listener only prints, so the output shows whether the countdown finishes within
            // the loop.
            wallet.setOnTimeCountDownListener(() -> print("wallet countdown finished"));
            wallet.setData(walletMsg);
            wallet.updateLocation(0, true, new LocationHelper(360, 203, 640, 360));
            screen.addView(wallet);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) wallet.getLayoutParams();
            print("wallet badge at (" + at.leftMargin + ", " + at.topMargin + "), " + at.width + " x " + at.height + " px");
            // Four readings one second apart cover the whole three-second duration and one step
            // beyond it.
            for (int second = 0; second < 4; second++) {
                print("wallet shows: " + texts(wallet));
                settle(1000);
            }

            // Each item gets fresh factories; the shortcut factory picks the card class from the
            // bound item, and the card is then bound itself to fill its text.
            for (AnchorResultBean item : new ParseAnchorUtil().parseData(ANCHORS).getResult()) {
                ShotcutFactory factory = new ShotcutFactory(activity);
                factory.bindData(item);
                BaseShotcut card = factory.createShotCutView();
                card.bindData(item);
                LandscapeDotViewFactory dots = new LandscapeDotViewFactory(activity);
                dots.bindData(item);
                print("anchor " + item.getType() + " -> card " + card.getClass().getSimpleName() + ": " + texts(card)
                        + "; dot " + dots.createDotView().getClass().getSimpleName());
            }
        } finally {
            // Stopped in finally so the server does not outlive a failed step.
            server.stop();
        }
    }

    /**
     * The given id is the one panda later uses as the vote id; the options are taken from the ball
     * so the panel and panda find them through the message.
     */
    private static MsgBean message(String id, AdsOrBallBean ball) {
        MsgBean msg = new MsgBean();
        msg.setId(id);
        msg.setBall(ball);
        msg.setQoptions(ball.getQoption());
        return msg;
    }

    /**
     * The vote id is the message id, the index is the pos of the option whose id equals optionId,
     * and the count is 1; if no option matches, setIndex is never called. Success calls the
     * window's onVoteSuccess, while a refusal is only printed.
     */
    private static PandaVoteUtil panda(Activity activity, MsgBean msg, String optionId, final CloudWindow window) {
        PandaVoteUtil vote = new PandaVoteUtil();
        vote.setContext(activity);
        vote.setVoteId(msg.getId());
        for (QoptionsBean option : msg.getQoptions()) {
            if (option.getId().equals(optionId)) {
                vote.setIndex(option.getPos());
            }
        }
        vote.setCount(1);
        vote.setVoteListener(new VoteListener() {
            @Override
            public void voteSuccess(String voteId) {
                print("PandaVoteUtil: vote in " + voteId + " taken");
                window.onVoteSuccess();
            }

            @Override
            public void voteFailed(String voteId, int code, String message) {
                print("PandaVoteUtil: vote in " + voteId + " refused (" + code + "): " + message);
            }
        });
        return vote;
    }

    /** Lets the main looper run for that long, in steps, while answers come over the network. */
    private static void settle(long millis) throws InterruptedException {
        // Each step sleeps 30 ms of real time for network threads, then advances the paused looper
        // by 100 ms, so settle(500) takes five steps.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Joins, with " | ", the non-empty text of every visible view under view, in depth-first
     * order, with newlines turned into spaces.
     */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, so text inside it is never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static TextView find(View view, String text) {
        // Delegates to LiveOsVoteTest's search: the first TextView whose text equals text exactly,
        // or null.
        return LiveOsVoteTest.find(view, text);
    }

    private static void print(String line) {
        // The prefix marks the run's lines among Robolectric's own output.
        System.out.println("[LiveOS] " + line);
    }
}

/*
 * Drives the feedback screen against a local HTTP server that the app reaches as its proxy. It
 * logs demo in, goes from the main menu to the settings and then to feedback. It checks that blank
 * text is refused before any request is made, and that real text goes out with a device header,
 * the login name and a timestamp. The answer dialog then shows the Id the app sent, and its button
 * closes the screen.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Feedback, from the settings: an empty one is refused, a sent one gets the platform's answer. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and used as the HTTP proxy, so the app's calls
        // reach it and are recorded by method name for the checks below.
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackIsSentAndThePlatformsAnswerShown() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_setting).performClick();
        AppBoot.awaitNext(10000).findViewById(R.id.layout_feedback).performClick();
        FeedBackActivity feedback = (FeedBackActivity) AppBoot.awaitNext(10000);
        EditText content = (EditText) feedback.findViewById(R.id.feedback_content_edit);

        // Whitespace-only text is expected to count as empty, giving the same toast as the empty
        // string.
        for (String blank : new String[]{"", "   "}) {
            content.setText(blank);
            feedback.findViewById(R.id.submit_button).performClick();
            assertEquals(feedback.getString(R.string.feedback_isnull), ShadowToast.getTextOfLatestToast());
        }
        // Checked after both blank tries, so neither of them may have sent a request.
        assertTrue(server.received("SaveFeedBack").isEmpty());

        content.setText("The map's slow");
        feedback.findViewById(R.id.submit_button).performClick();
        // The answer dialog appears only once the server has replied, so the recorded request is
        // read after this wait and not before.
        AppBoot.until("the platform's answer shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000);
        JsonObject sent = server.received("SaveFeedBack").get(0).getAsJsonObject("FeedBack");
        assertEquals("demo", sent.get("LoginName").getAsString());
        // Content wraps a header naming the OS and package in CDATA, and the typed text follows
        // the closing ]]>.
        assertTrue(sent.get("Content").getAsString().startsWith("<![CDATA[\n[OS:Android;packageName:cc.velleza.zhongxing.s520watch;"));
        assertTrue(sent.get("Content").getAsString().endsWith("]]>The map's slow"));
        // The date needs a four-digit year and two digits for every other field, separated as in
        // yyyy-MM-dd HH:mm:ss.
        assertTrue(sent.get("FeedBackDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Dialog answer = ShadowDialog.getLatestDialog();
        // The Id in the parentheses is read from the request itself, which ties the dialog to this
        // exact submission.
        assertEquals("感谢您的反馈(" + sent.get("Id").getAsString() + ")",
                ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
        // The text box is expected to be cleared once the answer is shown.
        assertEquals("", content.getText().toString());

        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is expected to finish after the dialog's positive button is tapped.
        AppBoot.until("feedback closed", feedback::isFinishing, 10000);
    }
}

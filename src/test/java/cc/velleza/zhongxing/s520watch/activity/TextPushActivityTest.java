/*
 * Logs in as demo, opens the text-push page from the list fragment's menu item and sends texts
 * through a StandInServer used as the HTTP proxy. The single test checks three cases in order. An
 * empty text is refused before any request, a typed text reaches SHX520SendTextMsg and clears the
 * field, and after the server is stopped a send fails and leaves the text in place.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** From the map page's menu the user types a text and sends it to the current watch. */
@RunWith(RobolectricTestRunner.class)
public class TextPushActivityTest {

    private StandInServer s;

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void sendsTheTypedTextToTheCurrentWatchRefusesAnEmptyOneAndKeepsAFailedOne() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem).getView()
                .findViewById(R.id.ly_text_push).performClick();
        TextPushActivity push = (TextPushActivity) AppBoot.awaitNext(5000);

        // Nothing has been typed yet, so this press must fail without sending anything.
        sendButton(push).performClick();
        AppBoot.settle(300);
        assertEquals(push.getString(R.string.tips_data_operation_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(s.received("SHX520SendTextMsg").isEmpty());

        EditText text = push.findViewById(R.id.et_textpush);
        text.setText("Come home at six");
        sendButton(push).performClick();
        // A cleared field shows the send succeeded, so the request and the toast are checked after
        // it.
        AppBoot.until("the sent text cleared", () -> text.length() == 0, 10000);
        List<JsonObject> sent = s.received("SHX520SendTextMsg");
        assertEquals(1, sent.size());
        // The text is addressed by the Serialnumber of the current watch.
        assertEquals("86000000000011", sent.get(0).get("Serialnumber").getAsString());
        assertEquals("Come home at six", sent.get(0).get("text").getAsString());
        assertEquals(push.getString(R.string.tips_data_operation_success), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next send fails on the network. The longer timeout leaves
        // time for that failure to come back.
        s.stop();
        text.setText("Bring a coat");
        sendButton(push).performClick();
        AppBoot.until("the failure told", () -> push.getString(R.string.tips_data_operation_fail).equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("Bring a coat", text.getText().toString());
    }

    /**
     * Returns the first view in the window whose text is "Send". It relies on that label and on
     * this view being found first.
     */
    private static View sendButton(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Send", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}

/*
 * Checks the forgotten-password screen, reached from the login screen, against the local HTTP
 * server. The ask helper types a name, taps send and returns the message of the next dialog,
 * dismissing it so the calls can run one after another. Three names that the server answers
 * differently give three different messages. A blank name is refused on the screen without any
 * request.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static cc.velleza.zhongxing.s520watch.activity.LoginActivityTest.awaitThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The forgotten password is mailed, or the screen tells why not. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the name, taps send and returns the message of the dialog that answers. */
    private static String ask(ForgetPasswordActivity screen, String name) throws InterruptedException {
        // The dialog showing before the tap is kept, so the wait can tell a new dialog from one
        // left by an earlier call.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.et_email)).setText(name);
        screen.findViewById(R.id.btn_send).performClick();
        awaitThat(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so that the next call starts with no dialog showing.
        dialog.dismiss();
        return message;
    }

    @Test
    public void thePasswordIsMailedOrTheScreenTellsWhyNot() throws Exception {
        LoginActivity login = LoginActivityTest.loginScreen();
        login.findViewById(R.id.btn_forgot_password).performClick();
        ForgetPasswordActivity screen = (ForgetPasswordActivity) AppBoot.next();

        // For demo the expected message is the mail tip formatted with an empty string, so no
        // address appears in it.
        assertEquals(String.format(screen.getString(R.string.tips_send_password_to_email), ""), ask(screen, "demo"));
        // The typed name travels as the request's _id field.
        assertEquals("demo", server.received("R_FindPwdByLoginName_V2").get(0).get("_id").getAsString());
        assertEquals(screen.getString(R.string.tips_username_not_existed), ask(screen, "nobody"));
        assertEquals(screen.getString(R.string.tips_recver_password_no_existed_email), ask(screen, "nanny"));
        // One request for each of the three names asked so far.
        assertEquals(3, server.received("R_FindPwdByLoginName_V2").size());

        // A whitespace-only name gets the input tip, and the unchanged count below shows that no
        // request was made.
        assertEquals(screen.getString(R.string.tips_input_register_name), ask(screen, "  "));
        assertEquals(3, server.received("R_FindPwdByLoginName_V2").size());
        // The screen's tip carries the version string, formatted into the forget-password text.
        assertTrue(AppBoot.texts(screen).contains(String.format(screen.getString(R.string.tips_forget_password), "v1.3.1")));
    }
}

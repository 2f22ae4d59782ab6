/*
 * Tests the change-password screen against a server that records each request. The first test
 * checks that a valid change sends the login name with the old and new passwords. It also checks
 * that the new password is stored both as the current user's password and in the first remembered
 * account. The second test checks that four input mistakes are told by toast without any request.
 * It then sends a three-character password, which the server refuses, leaving the screen open and
 * the stored password unchanged. open reaches the screen from the settings screen that
 * LoginActivityTest.settings returns, and type fills the three fields and taps confirm.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static cc.velleza.zhongxing.s520watch.activity.LoginActivityTest.awaitThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The password changed from the settings, at the platform and in the remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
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

    private static ChangePasswordActivity open() throws InterruptedException {
        LoginActivityTest.settings().findViewById(R.id.layout_update_password).performClick();
        // AppBoot.next gives the activity that the click started.
        return (ChangePasswordActivity) AppBoot.next();
    }

    /**
     * Each call is one full attempt: the fields are overwritten, so earlier input never carries
     * over, and the confirm tap runs every check.
     */
    private static void type(ChangePasswordActivity screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.id_edOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.id_edNewPwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.id_edNewPwdAgain)).setText(again);
        screen.findViewById(R.id.id_tvConfirm).performClick();
    }

    @Test
    public void theNewPasswordIsSentAndRemembered() throws Exception {
        ChangePasswordActivity screen = open();
        type(screen, "123456", "abcdef", "abcdef");
        // The screen finishes only once the change is accepted, so this wait also covers the
        // server's reply.
        awaitThat(screen::isFinishing);

        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.received("UpdatePassword").get(0);
        assertEquals("demo", sent.get("LoginName").getAsString());
        assertEquals("123456", sent.get("old_pwd").getAsString());
        assertEquals("abcdef", sent.get("new_pwd").getAsString());
        // Both copies change: the current user and the first entry of the remembered list
        // SimpleUserInfoList.
        assertEquals("abcdef", VellezaConfig.getCurUser().getPassWord());
        VellezaUser remembered = VellezaConfig.getList(VellezaConfig.Config.SimpleUserInfoList, VellezaUser.class).get(0);
        assertEquals("abcdef", remembered.getPassWord());
    }

    @Test
    public void mistakesAreToldAndARefusalKeepsTheOldPassword() throws Exception {
        ChangePasswordActivity screen = open();
        // Cases pair with told by index: empty old password, empty new password, a repeat that
        // differs in its last letter, and an old password other than the stored "123456".
        String[][] cases = {{"", "abcdef", "abcdef"}, {"123456", "", ""}, {"123456", "abcdef", "abcdeg"}, {"654321", "abcdef", "abcdef"}};
        int[] told = {R.string.oldpassword_isnull, R.string.newpassword_isnull, R.string.password_isnot_match, R.string.password_iswrong};
        for (int i = 0; i < cases.length; i++) {
            type(screen, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(screen.getString(told[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the four cases reached the server; each was stopped on the screen.
        assertTrue(server.received("UpdatePassword").isEmpty());

        // The platform refuses a password under six characters: the screen stays, nothing changes.
        type(screen, "123456", "abc", "abc");
        // Unlike the cases above, this one passes the screen's checks and is sent.
        awaitThat(() -> server.received("UpdatePassword").size() == 1);
        // Gives the refusal time to arrive before checking that the screen stayed open.
        AppBoot.settle(500);
        assertFalse(screen.isFinishing());
        assertEquals("123456", VellezaConfig.getCurUser().getPassWord());
    }
}

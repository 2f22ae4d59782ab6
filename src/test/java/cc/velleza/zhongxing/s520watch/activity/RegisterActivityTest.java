/*
 * Drives the registration screen end to end against a StandInServer started for each test and set
 * as the HTTP proxy, so the screen's requests can be read back with received(). Each test reaches
 * RegisterActivity from the login screen with openRegister, types the six form fields with fill
 * and presses register with tapRegister. registerWithCode then waits for the code dialog and
 * enters a code. The tests cover a successful account carried back into login, mistakes the form
 * catches by itself, and refusals from the server.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static cc.velleza.zhongxing.s520watch.activity.LoginActivityTest.awaitThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.fragment.BindRelationInvalidDialogFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A new account, registered with the code mailed to its address, goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Recreated in startServer and stopped in stopServer for each test, so received() only holds
     * requests made during the current test.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0, 0);
        // Proxying is set up right after start and before any activity opens, so even the login
        // screen's first request reaches this server.
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void fill(RegisterActivity register, String... values) {
        // This order sets the order of fill's values: user, email, password, confirmation,
        // nickname, phone. values needs at least six entries or the loop throws
        // ArrayIndexOutOfBoundsException, and any extra entries are ignored.
        int[] ids = {R.id.et_user, R.id.et_email, R.id.et_password, R.id.et_confirm_password, R.id.et_nickname, R.id.et_phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        }
    }

    private static void tapRegister(RegisterActivity register) {
        // The register button is reached as the view right after the address field in the same
        // parent, so reordering the form layout breaks this lookup.
        View address = register.findViewById(R.id.et_address);
        ViewGroup form = (ViewGroup) address.getParent();
        form.getChildAt(form.indexOfChild(address) + 1).performClick();
    }

    /** Taps register, waits for the code dialog, types the code and confirms. */
    private void registerWithCode(RegisterActivity register, String email, String code) throws InterruptedException {
        tapRegister(register);
        // The dialog only appears once the email-code request has come back. settle then gives the
        // dialog time to build its view before getView is read.
        awaitThat(() -> register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment") != null);
        AppBoot.settle(100);
        DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment");
        // The send_success toast shows that the code was mailed before any code is typed.
        assertEquals(register.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // The code field's id is one more than getReqCode_Invalid_Phone(). A null code means the
        // one the server mailed to email is used, and a literal such as "000000" is typed as a
        // wrong code.
        View content = dialog.getView();
        ((EditText) content.findViewById(BindRelationInvalidDialogFragment.getReqCode_Invalid_Phone() + 1))
                .setText(code == null ? server.emailCode(email) : code);
        // The dialog's confirm button is found by its register label through
        // LoginActivityTest.find.
        LoginActivityTest.find(content, Button.class, register.getString(R.string.register)).performClick();
    }

    private static RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.btn_register).performClick();
        // Login starts registration for a result with request code 101. The first test later hands
        // that result back with receiveResult.
        assertEquals(101, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        return (RegisterActivity) AppBoot.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aNewAccountRegisteredWithTheMailedCodeReturnsToTheLoginScreen() throws Exception {
        LoginActivity login = LoginActivityTest.loginScreen();
        RegisterActivity register = openRegister(login);
        fill(register, "lucy", "lucy@mail.example", "secret1", "secret1", "Lucy mum", "13700000000");
        // null makes registerWithCode read the mailed code from the server, so the right code is
        // entered.
        registerWithCode(register, "lucy@mail.example", null);
        // Finishing shows the registration was accepted, so the toast and the requests are checked
        // only after it.
        awaitThat(register::isFinishing);

        assertEquals(register.getString(R.string.register_successed), ShadowToast.getTextOfLatestToast());
        // The email-code request carries the typed address. The register request nests the account
        // under P, with the user name as _id next to the typed password, nickname and phone.
        assertEquals("lucy@mail.example", server.received("R_VailEmail_V2").get(0).get("Email").getAsString());
        JsonObject sent = server.received("R_registerUser_V1").get(0).getAsJsonObject("P");
        assertEquals("lucy", sent.get("_id").getAsString());
        assertEquals("secret1", sent.get("Pwd").getAsString());
        assertEquals("Lucy mum", sent.get("NickName").getAsString());
        assertEquals("13700000000", sent.get("TelMo").getAsString());
        // RESULT_OK and the result intent are what login needs to fill in the credentials below.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // The pending request is taken from login so that receiveResult can match it against
        // login's own started intent.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("lucy", ((TextView) login.findViewById(R.id.userName)).getText().toString());
        assertEquals("secret1", ((TextView) login.findViewById(R.id.passWord)).getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        // The platform takes the new account; with no watch bound yet the user is told so.
        awaitThat(() -> login.getString(R.string.tips_no_device).equals(ShadowToast.getTextOfLatestToast()));
        // The login request sends the password that registration handed back, which shows the
        // credentials travelled through the result.
        assertEquals("secret1", server.received("R_loginUser_V2").get(0).get("PassWord").getAsString());
    }

    @Test
    public void mistakesInTheFormAreToldBeforeAnythingIsSent() throws Exception {
        RegisterActivity register = openRegister(LoginActivityTest.loginScreen());
        // Each row breaks one rule and keeps the rest valid: an empty user, a malformed email, a
        // five-character password, a mismatched confirmation, and a phone starting with +. told[i]
        // is the toast expected for cases[i].
        String[][] cases = {
                {"", "a@mail.example", "secret1", "secret1", "Ann", "1370000"},
                {"ann", "not-an-address", "secret1", "secret1", "Ann", "1370000"},
                {"ann", "a@mail.example", "12345", "12345", "Ann", "1370000"},
                {"ann", "a@mail.example", "secret1", "secret2", "Ann", "1370000"},
                {"ann", "a@mail.example", "secret1", "secret1", "Ann", "+8613"},
        };
        String[] told = {
                String.format(register.getString(R.string.tips_not_be_null), register.getString(R.string.user_name)),
                register.getString(R.string.tips_invalid_email),
                register.getString(R.string.tips_input_password_limit),
                register.getString(R.string.tips_two_password_not_match),
                register.getString(R.string.tips_invalid_phone_format),
        };
        // The same activity is reused for every row, and fill overwrites all six fields each time,
        // so no earlier mistake carries over.
        for (int i = 0; i < cases.length; i++) {
            fill(register, cases[i]);
            tapRegister(register);
            assertEquals(told[i], ShadowToast.getTextOfLatestToast());
        }
        // The 200 ms wait gives any request that might have started a chance to arrive before the
        // test asserts that none did.
        AppBoot.settle(200);
        assertTrue(server.received("R_VailEmail_V2").isEmpty());
    }

    @Test
    public void theServersRefusalsAreToldAndTheScreenStays() throws Exception {
        RegisterActivity register = openRegister(LoginActivityTest.loginScreen());
        // The address belongs to an account already: no code is mailed.
        fill(register, "ann", "demo@mail.example", "secret1", "secret1", "Ann", "1370000");
        tapRegister(register);
        // This refusal is compared as literal text, not as a string resource.
        awaitThat(() -> "e-mail already registered".equals(ShadowToast.getTextOfLatestToast()));
        // With no dialog, the flow stopped before any code was asked for.
        assertNull(register.getSupportFragmentManager().findFragmentByTag("BindRelationInvalidDialogFragment"));

        AppBoot.waitMs(2000); // the register button takes one tap in 1.5 s

        fill(register, "ann", "ann@mail.example", "secret1", "secret1", "Ann", "1370000");
        // The wrong code "000000" must earn the invalid-code toast.
        registerWithCode(register, "ann@mail.example", "000000");
        awaitThat(() -> register.getString(R.string.tips_invalid_email_verification_code).equals(ShadowToast.getTextOfLatestToast()));

        // This waits out the one-tap-in-1.5-s guard again before the next press.
        AppBoot.waitMs(2000);
        // The user name demo is already taken, so even with the right code the server refuses it.
        fill(register, "demo", "ann@mail.example", "secret1", "secret1", "Ann", "1370000");
        registerWithCode(register, "ann@mail.example", null);
        awaitThat(() -> register.getString(R.string.tips_username_existed).equals(ShadowToast.getTextOfLatestToast()));
        // Both the wrong-code attempt and the taken-name attempt reached the register call, yet
        // the screen never finished.
        assertEquals(2, server.received("R_registerUser_V1").size());
        assertTrue(!register.isFinishing());
    }
}

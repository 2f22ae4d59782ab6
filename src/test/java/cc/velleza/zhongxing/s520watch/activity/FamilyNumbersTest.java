/*
 * Tests the number section of the settings hub for the watch Lily against a server that records
 * each request. The test waits for the loaded numbers, changes the mother number, clears the SOS
 * number and saves. It then checks that one SHX520SetManyPhoneConfig request carries all four
 * numbers, both the unchanged ones and the cleared one. After that it switches the watch on
 * remotely and checks the power request. tearDown leaves the main screens through AppBoot before
 * stopping the server.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;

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

import standin.server.StandInServer;

/**
 * The settings page (reached from the menu): the family, SOS and listen numbers
 * shown, edited and saved together, and the watch switched on remotely.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyNumbersTest {

    /**
     * Serial of Lily, the watch that is current after logging in as demo.
     */
    private static final String LILY = "86000000000011";
    private StandInServer s;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        // the map page's refresh timer stops as the app leaves the screen
        AppBoot.leaveMainScreens();
        s.stop();
    }

    @Test
    public void theSettingsPageSavesTheNumbersTogetherAndSwitchesTheWatchOn() throws Exception {
        main = AppBoot.logIn("demo", "123456");
        AppBoot.settle(500);
        main.findViewById(R.id.menu_setting).performClick();
        DeviceActivity settings = (DeviceActivity) AppBoot.awaitNext(10000);
        // Opens the pull-down section that holds the number fields.
        settings.findViewById(R.id.layout_pull_down).performClick();
        EditText father = settings.findViewById(R.id.edittext_father);
        EditText mother = settings.findViewById(R.id.edittext_mother);
        EditText sos = settings.findViewById(R.id.edit_sos);
        EditText listen = settings.findViewById(R.id.edit_monitor);
        // The father number filling in is the sign that the numbers have arrived.
        AppBoot.until("the numbers", () -> father.getText().length() > 0, 30000);
        assertEquals("13900000000", mother.getText().toString());
        assertEquals("13800000000", listen.getText().toString());

        mother.setText("13722223333");
        sos.setText("");
        String done = settings.getString(R.string.tips_data_operation_success);
        settings.findViewById(R.id.button_save).performClick();
        AppBoot.until("the answer", () -> done.equals(ShadowToast.getTextOfLatestToast()), 30000);
        // All four numbers go in one request: ButtonNo1 as loaded, ButtonNo2 as edited, SOSNo
        // empty and ListenNo unchanged.
        JsonObject sent = s.received("SHX520SetManyPhoneConfig").get(0);
        assertEquals(LILY, sent.get("Serialnumber").getAsString());
        assertEquals("13800000000", sent.get("ButtonNo1").getAsString());
        assertEquals("13722223333", sent.get("ButtonNo2").getAsString());
        assertEquals("", sent.get("SOSNo").getAsString());
        assertEquals("13800000000", sent.get("ListenNo").getAsString());

        // Clears the recorded toasts, so the wait below needs a new success toast rather than the
        // one from the save.
        ShadowToast.reset();
        settings.findViewById(R.id.btn_switch_on).performClick();
        AppBoot.until("the answer", () -> done.equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Switching on sends power 1.
        assertEquals(1, s.received("SHX520RemotePowerSet").get(0).get("power").getAsInt());
    }
}

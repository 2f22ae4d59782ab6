/*
 * Checks the device manage page against the StandInServer. The bound watches are listed with a
 * check mark on the current one, and a tapped row becomes current, with the side menu following
 * it. The add button starts ScanningBindDeviceActivity1. A second test stops the server, so the
 * list cannot be reloaded.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.activity.ScanningBindDeviceActivity1;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The device management page, opened from the menu: the bound watches, the current one switched, a watch added. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheWatchesAndMakesTheTappedOneCurrent() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        ListView watches = openPage(main);
        // Waits for a second R_GetBindDevicesByLoginName_V3 request, which is the reload made by
        // the page.
        AppBoot.until("list reloaded", () -> server.received("R_GetBindDevicesByLoginName_V3").size() == 2, 20000);
        assertTrue(AppBoot.texts(main).containsAll(List.of("\u2713 Lily", "Tom")));

        // Row 1 is the watch with serial 86000000000029; the click needs no view.
        watches.performItemClick(null, 1, 1);
        assertEquals("86000000000029", VellezaConfig.getCurDeviceSerialnumber());
        // The menu title changes only after the switch, so it is polled.
        AppBoot.until("menu rebuilt for Tom", () -> "Tom".contentEquals(((TextView) main.findViewById(R.id.tv_menu_device)).getText()), 20000);
        assertTrue(AppBoot.texts(main).containsAll(List.of("Lily", "\u2713 Tom")));

        main.findViewById(R.id.btn_add_watch).performClick();
        assertEquals(ScanningBindDeviceActivity1.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whenTheListCannotBeReloadedTheStoredOneStaysAndThePageSaysSo() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        // With the server down after login, the reload fails, and the list kept from login stays
        // on screen next to the failure toast.
        server.stop();
        openPage(main);
        AppBoot.until("failure told", () -> ShadowToast.showedToast(main.getString(R.string.tips_devices_load_failed)), 30000);
        assertTrue(AppBoot.texts(main).containsAll(List.of("\u2713 Lily", "Tom")));
    }

    private static ListView openPage(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.menu_device_manage).performClick();
        // Returns once the list view exists, allowing up to 10 s.
        AppBoot.until("page shown", () -> main.findViewById(R.id.listView_device_manage) != null, 10000);
        return (ListView) main.findViewById(R.id.listView_device_manage);
    }
}

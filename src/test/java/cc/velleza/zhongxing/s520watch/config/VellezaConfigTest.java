/*
 * Tests VellezaConfig.canAllowUserControlDevice, which picks one binding from a list, using
 * bindings built by bind with a serial, a main flag and a device type. The cases show that a
 * binding with a null Dev or type 99 is passed over and that a main binding beats a non-main one.
 * A binding already stored as CurDeviceBind is kept while its serial is in the list, and when
 * nothing is usable the result is null and tips_no_device is toasted.
 */
package cc.velleza.zhongxing.s520watch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Which of the user's bindings the app lets them control after log-in or a refresh. */
@RunWith(RobolectricTestRunner.class)
public class VellezaConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Device_Bind bind(String serial, boolean main, int type) {
        Device_Bind b = new Device_Bind();
        b.Serialnumber = serial;
        b.IsMain = main;
        b.Dev = new Device();
        b.Dev.DeviceTypeID = type;
        return b;
    }

    @Test
    public void theMainGuardiansWatchOfASupportedModelIsChosenFirst() {
        Device_Bind unsupported = bind("1", true, 99);
        Device_Bind other = bind("2", false, 41);
        Device_Bind main = bind("3", true, 46);
        Device_Bind noDevice = bind("4", true, 41);
        noDevice.Dev = null;
        // main wins over other even though other comes first. unsupported and noDevice are skipped
        // although both are marked main.
        assertEquals(main, VellezaConfig.canAllowUserControlDevice(context, Arrays.asList(unsupported, noDevice, other, main)));
        // With no usable main binding, the non-main other is taken.
        assertEquals(other, VellezaConfig.canAllowUserControlDevice(context, Arrays.asList(unsupported, other)));
    }

    @Test
    public void theWatchAlreadyShownStaysWhileItIsBound() {
        VellezaConfig.put(VellezaConfig.Config.CurDeviceBind, bind("2", false, 41));
        Device_Bind main = bind("3", true, 46);
        // The stored binding is kept over main. The list holds a fresh binding with serial "2", so
        // only the serial is compared.
        assertEquals("2", VellezaConfig.canAllowUserControlDevice(context, Arrays.asList(main, bind("2", false, 41))).Serialnumber);
        assertEquals(main, VellezaConfig.canAllowUserControlDevice(context, Collections.singletonList(main)));
    }

    @Test
    public void withNoWatchToControlTheUserIsTold() {
        assertNull(VellezaConfig.canAllowUserControlDevice(context, Collections.singletonList(bind("1", true, 99))));
        // A null list also gives null. The toast is checked once, after both calls.
        assertNull(VellezaConfig.canAllowUserControlDevice(context, null));
        assertEquals(context.getString(cc.velleza.zhongxing.s520watch.R.string.tips_no_device), ShadowToast.getTextOfLatestToast());
    }
}

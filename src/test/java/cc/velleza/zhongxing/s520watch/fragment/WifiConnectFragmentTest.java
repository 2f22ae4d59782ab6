/*
 * Tests the Wi-Fi page. Search opens a WifiListDialog filled from the WifiManager's scan results,
 * and picking an entry fills the network name and enables QR generation. The QR dialog's bitmap is
 * then decoded with ZXing to check its text; native graphics mode gives the bitmap real pixels for
 * the decoder. The same list dialog is reused between searches. The first TextView found in it
 * carries either the empty-scan tip or the list title.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.dialog.WifiListDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.server.StandInServer;

/** The watch's Wi-Fi set-up: a network picked from the phone's scan, its password, shown as a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiConnectFragmentTest {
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

    /**
     * Depth-first search that returns the view itself if it matches, otherwise the first match
     * among its children in order, or null. The tests use it to get the dialog's first TextView
     * and its ListView.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps Search and lets the scan run its course; the list dialog's title then tells the result. */
    private static WifiListDialog search(View page) {
        page.findViewById(R.id.btn_search).performClick();
        WifiListDialog dialog = (WifiListDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // 3.2 s gives the scan time to finish and fill the dialog before the caller reads it.
        AppBoot.waitMs(3200);
        return dialog;
    }

    @Test
    public void scannedNetworkAndPasswordAreShownAsQrCode() throws Exception {
        final MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_device_wifi).performClick();
        AppBoot.until("wifi page", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment_listitem) instanceof WifiConnectFragment, 20000);
        final Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
        View root = page.getView();
        EditText name = root.findViewById(R.id.et_wifi_name);
        View makeQr = root.findViewById(R.id.btn_generateWifiQr);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.function_device_wifi)));
        // No network named yet: no QR code to make.
        assertFalse(makeQr.isEnabled());

        // No network around.
        WifiListDialog dialog = search(root);
        // With no scan results set, the dialog's first TextView shows the not-found tip.
        assertEquals(main.getString(R.string.tips_not_find_any_wifi_network), find(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
        dialog.cancel();

        // The phone is on HomeNet, seen by two access points; a hidden network is left out.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Four results: HomeNet from two access points, one with an empty SSID, and Cafe Guest.
        // The expected list keeps two rows, so the empty name and the second HomeNet are dropped.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP]", -70, 2412),
                ShadowScanResult.newInstance("", "00:11:22:33:44:02", "[WPA2-PSK-CCMP]", -50, 2437),
                ShadowScanResult.newInstance("Cafe Guest", "00:11:22:33:44:03", "[WPA2-PSK-CCMP]", -60, 2462),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:04", "[WPA2-PSK-CCMP]", -40, 5180)));
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("HomeNet");
        // The connection info marks HomeNet as the phone's current network.
        shadowOf(wifi).setConnectionInfo(connected);
        // The second search reuses the dialog from the first.
        assertSame(dialog, search(root));
        assertEquals(main.getString(R.string.wifi_list), find(dialog.getWindow().getDecorView(), TextView.class).getText().toString());
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // The current network comes first, with a check mark before its name.
        assertEquals("\u2713 HomeNet", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Cafe Guest", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Position 1 is Cafe Guest; picking it closes the dialog, fills the name and enables the
        // button.
        list.performItemClick(null, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals("Cafe Guest", name.getText().toString());
        assertTrue(makeQr.isEnabled());

        ((EditText) root.findViewById(R.id.et_wifi_password)).setText(" coffee-2024 ");
        makeQr.performClick();
        AppBoot.until("QR code shown", () -> {
            DialogFragment qr = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("GenerateWifiQrDialogFragment");
            return qr != null && qr.getDialog() != null
                    && ((ImageView) qr.getDialog().findViewById(R.id.iv_qr)).getDrawable() != null;
        }, 20000);
        DialogFragment qr = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("GenerateWifiQrDialogFragment");
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.getDialog().findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // The ARGB pixels feed a luminance source, which passes through a hybrid binarizer to the
        // QR reader.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The code holds the network name, a comma and the trimmed password.
        assertEquals("Cafe Guest,coffee-2024", text);

        qr.getDialog().findViewById(R.id.btn_close).performClick();
        // A short wait lets the dismissal run before the tag lookup.
        AppBoot.waitMs(10);
        assertTrue(page.getChildFragmentManager().findFragmentByTag("GenerateWifiQrDialogFragment") == null);
    }
}

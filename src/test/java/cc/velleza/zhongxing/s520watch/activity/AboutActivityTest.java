package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** About, from the settings: the installed version, and a check for an update (Bugly's, here a stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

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
    public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        main.findViewById(R.id.menu_setting).performClick();
        // The first awaitNext waits for the settings screen that the menu click started.
        AppBoot.awaitNext(10000).findViewById(R.id.layout_about).performClick();
        AboutActivity about = (AboutActivity) AppBoot.awaitNext(10000);
        assertTrue(AppBoot.texts(about).contains("Current version:v1.3.5"));

        // The button is found by its text among the touchable views, and every button with that
        // text is clicked.
        for (View v : about.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "Check for updates".contentEquals(((Button) v).getText())) {
                v.performClick();
            }
        }
        // No looper run comes between the click and this check, so the toast must be shown during
        // the click itself.
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the chatbot page. openTutor taps the menu entry, waits for a new TuLingEduFragment view,
 * then waits for its WebView to load the expected service address. The test counts the bind_status
 * and bind requests the server receives across two openings. It then checks how the toolbar's back
 * button walks the WebView history before leaving the page.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The chatbot page binds the watch to the chatbot service once, then shows the service's page. */
@RunWith(RobolectricTestRunner.class)
public class TuLingEduFragmentTest {
    /**
     * The exact address the WebView must load; it carries the API key, the watch serial as uid and
     * the client name.
     */
    private static final String PAGE = "https://iot-ai.tuling123.com/jump/app/source?apiKey=YOUR_TULING_API_KEY&uid=86000000000011&client=android";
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

    /** Opens the page from the menu and waits until its WebView loads the service's page. */
    private static WebView openTutor(final MainActivity main, final WebView before) throws InterruptedException {
        main.findViewById(R.id.menu_tuling_edu).performClick();
        AppBoot.until("tutor page", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
            return page instanceof TuLingEduFragment && page.getView() != before;
        }, 20000);
        final WebView web = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem).getView();
        AppBoot.until("service page loaded", () -> PAGE.equals(shadowOf(web).getLastLoadedUrl()), 20000);
        return web;
    }

    @Test
    public void watchIsBoundOnceThenThePageLoads() throws Exception {
        MainActivity main = AppBoot.logIn("demo", "123456");
        WebView web = openTutor(main, null);
        assertTrue(AppBoot.texts(main).contains(main.getString(R.string.function_tuling_edu)));
        // First opening: one status check and one bind, both naming the watch by its serial.
        assertEquals(1, server.received("bind_status").size());
        JsonObject status = server.received("bind_status").get(0);
        assertEquals("YOUR_TULING_API_KEY", status.get("apiKey").getAsString());
        assertEquals("86000000000011", status.get("uid").getAsString());
        assertEquals("86000000000011", status.get("deviceId").getAsString());
        assertEquals(1, server.received("bind").size());
        JsonObject bind = server.received("bind").get(0);
        assertEquals("86000000000011", bind.get("deviceId").getAsString());
        assertEquals("Lily", bind.get("name").getAsString());
        // The bind sends the watch's name and an empty image address.
        assertEquals("", bind.get("imageUrl").getAsString());

        // Already bound: the page loads straight after the status.
        web = openTutor(main, web);
        // The second opening checks the status again but sends no second bind.
        assertEquals(2, server.received("bind_status").size());
        assertEquals(1, server.received("bind").size());

        // The bar's back button is the page's own: it steps back through the web page's history, then leaves.
        View back = main.findViewById(R.id.toolbar_left_btn);
        assertTrue(back.isShown());
        assertFalse(main.findViewById(R.id.base_btn_left).isShown());
        // Two pushed entries give the WebView a page to go back to.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "&page=2");
        back.performClick();
        // The first tap calls goBack once and keeps the page open, with the menu hidden.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isMenuShowing());
        back.performClick();
        // The second tap finds no history left and leaves the page; the frames are run before the
        // menu is checked.
        MapPage.frames(main, 600);
        assertTrue(main.isMenuShowing());
    }
}

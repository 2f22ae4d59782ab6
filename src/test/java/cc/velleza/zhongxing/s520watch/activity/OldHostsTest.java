/*
 * Opens, after a login, each screen that the app registers but never starts from its own screens,
 * and checks what each shows. ListItemActivity is opened with positions 1 to 7 and must host the
 * matching page fragment, with the title taken from the picName array. SlidingActivity must start
 * with its menu shifted left by its full width; TestActivity must host the chatbot fragment with a
 * URL loaded in its WebView; RunLoadingActivity must finish after four seconds and hand over to
 * the login screen.
 */
package cc.velleza.zhongxing.s520watch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.fragment.ElectronicfenceFragment;
import cc.velleza.zhongxing.s520watch.fragment.FamilyProtectFragment;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;
import cc.velleza.zhongxing.s520watch.fragment.MessageCenterFragment;
import cc.velleza.zhongxing.s520watch.fragment.ParentChildrenInteractionFragment;
import cc.velleza.zhongxing.s520watch.fragment.SchoolCheckFragment;
import cc.velleza.zhongxing.s520watch.fragment.TemperatureFragment;
import cc.velleza.zhongxing.s520watch.fragment.TuLingEduFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The old hosts that nothing starts but that are registered: each opens, ListItemActivity on the page of its position. */
@RunWith(RobolectricTestRunner.class)
public class OldHostsTest {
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

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void oldHostsOpen() throws Exception {
        AppBoot.logIn("demo", "123456");
        Class<?>[] pages = {SchoolCheckFragment.class, ElectronicfenceFragment.class, FamilyProtectFragment.class,
                MapFragment.class, TemperatureFragment.class, ParentChildrenInteractionFragment.class, MessageCenterFragment.class};
        // Positions start at 1, so pages is indexed by position - 1; position 4, for example,
        // expects MapFragment.
        for (int position = 1; position <= pages.length; position++) {
            ListItemActivity host = (ListItemActivity) AppBoot.open(intent(ListItemActivity.class).putExtra("position", position));
            AppBoot.settle(300);
            Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
            assertEquals(pages[position - 1], page.getClass());
            // The title comes from picName at the same index as the position, so entry 0 of that
            // array is never checked here.
            assertEquals(host.getResources().getStringArray(R.array.picName)[position],
                    ((TextView) host.findViewById(R.id.id_tvTitle)).getText().toString());
            // Each host is finished before the next position is opened.
            host.finish();
        }

        SlidingActivity sliding = (SlidingActivity) AppBoot.open(intent(SlidingActivity.class));
        // Its menu starts pushed out to the left, its whole width.
        ViewGroup.MarginLayoutParams menu = (ViewGroup.MarginLayoutParams) sliding.findViewById(R.id.layout_fragment_sliding).getLayoutParams();
        assertTrue(menu.width > 0);
        // A menu 300 wide, for example, must have a left margin of -300.
        assertEquals(-menu.width, menu.leftMargin);
        // TestActivity shows the chatbot page.
        final TestActivity test = (TestActivity) AppBoot.open(intent(TestActivity.class));
        // Waits up to 20 s until the fragment in rootView is TuLingEduFragment and its WebView has
        // loaded some URL.
        AppBoot.until("chatbot page", () -> test.getSupportFragmentManager().findFragmentById(R.id.rootView) instanceof TuLingEduFragment
                && shadowOf((WebView) test.getSupportFragmentManager().findFragmentById(R.id.rootView).getView()).getLastLoadedUrl() != null, 20000);

        RunLoadingActivity loading = (RunLoadingActivity) AppBoot.open(intent(RunLoadingActivity.class));
        // After four seconds the loading screen must be finishing, with the login screen started
        // next.
        AppBoot.waitMs(4000);
        assertTrue(loading.isFinishing());
        assertTrue(AppBoot.next() instanceof LoginActivity);
    }
}

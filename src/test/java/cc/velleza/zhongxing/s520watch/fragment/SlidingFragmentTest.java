/*
 * Tests the drawer menu and the back button of each page it opens. The map's slot in
 * MainActivity.mFragmentList decides what back does: a page laid over the map makes the list three
 * long, and back returns the same map instance. A page that takes the map's place keeps the list
 * at two, and back opens the menu. choose opens the menu and picks an entry, tapBack checks that
 * the bar shows exactly one back button and taps it, and MapPage draws frames so the drawer's
 * slides finish.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.DeviceActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The menu in the drawer opens each page; its title bar's one back button returns to the
 * map, by BaseActivity's page list: a page that takes the map's place opens the menu on back, one laid over the map gives the
 * map back with its title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingFragmentTest {

    /**
     * A fresh server for each test.
     */
    private StandInServer s;

    @Before
    public void setUp() throws Exception {
        s = StandInServer.start(0, 0);
        s.useAsHttpProxy();
    }

    @After
    public void tearDown() {
        AppBoot.leaveMainScreens();
        s.stop();
    }

    @Test
    public void eachEntryOpensItsPageAndBackReturnsToTheMap() throws Exception {
        // Pages that stack over the map, so back gives the same map instance.
        Map<Integer, Class<?>> laidOver = new LinkedHashMap<>();
        laidOver.put(R.id.menu_school_check, SchoolCheckFragment.class);
        laidOver.put(R.id.menu_temperature, TemperatureFragment.class);
        laidOver.put(R.id.menu_step_task, ParentChildrenInteractionFragment.class);
        laidOver.put(R.id.menu_history_route, GoogleHistoryRouteFragment.class);
        // Pages that take the map's place, so back opens the menu instead.
        Map<Integer, Class<?>> inPlace = new LinkedHashMap<>();
        inPlace.put(R.id.menu_electronic_fence, ElectronicfenceFragment.class);
        inPlace.put(R.id.menu_phonebook, FamilyProtectFragment.class);
        inPlace.put(R.id.menu_message_center, MessageCenterFragment.class);
        inPlace.put(R.id.menu_curriculum, CurriculumScheduleFragment.class);
        inPlace.put(R.id.menu_charts, ChartsFragment.class);
        inPlace.put(R.id.menu_early_education, EarlyeducationFragment.class);
        inPlace.put(R.id.menu_device_manage, DeviceManageFragment.class);
        inPlace.put(R.id.menu_alarm_clocks, AlarmClockFragment.class);
        inPlace.put(R.id.menu_device_wifi, WifiConnectFragment.class);
        inPlace.put(R.id.menu_tuling_edu, TuLingEduFragment.class);
        MainActivity main = MapPage.logIn("demo", "123456");
        Fragment map = MapPage.page(main);
        assertTrue(map instanceof GoogleMapFragment);

        for (Map.Entry<Integer, Class<?>> entry : laidOver.entrySet()) {
            choose(main, entry.getKey(), entry.getValue());
            assertEquals(3, main.mFragmentList.size());
            tapBack(main, entry.getValue());
            assertSame(map, MapPage.page(main));
            assertEquals(2, main.mFragmentList.size());
            // After back, the map's own title bar shows again: the menu button and the watch's
            // name, with base_tab hidden.
            assertTrue(main.findViewById(R.id.button_home_slidingmap).isShown());
            assertEquals("Lily", ((TextView) main.findViewById(R.id.device_name)).getText().toString());
            assertFalse(main.findViewById(R.id.base_tab).isShown());
        }
        for (Map.Entry<Integer, Class<?>> entry : inPlace.entrySet()) {
            choose(main, entry.getKey(), entry.getValue());
            assertEquals(2, main.mFragmentList.size());
            tapBack(main, entry.getValue());
            assertTrue(main.isMenuShowing());
            // The map entry puts a map back in the second slot of the list, as the next checks
            // show.
            main.findViewById(R.id.menu_map).performClick();
            MapPage.frames(main, 600);
            assertTrue(MapPage.page(main) instanceof GoogleMapFragment);
            assertSame(MapPage.page(main), main.mFragmentList.get(1).getMFragment());
            assertFalse(main.isMenuShowing());
        }

        // The settings entry starts DeviceActivity rather than a page; back from the map then
        // finishes the activity.
        main.findViewById(R.id.menu_setting).performClick();
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        MapPage.back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onTheAMapPagesBackFromAPageInTheMapsPlaceOpensTheMenuThenLeaves() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the Chinese locale MapFragment shows in place of GoogleMapFragment; finally
        // restores the old default so other tests are not affected.
        Locale.setDefault(Locale.CHINA);
        try {
            MainActivity main = MapPage.logIn("demo", "123456");
            assertTrue(MapPage.page(main) instanceof MapFragment);
            // HistoryRouteFragment stacks over this map, so back returns to it and the activity
            // stays open.
            choose(main, R.id.menu_history_route, HistoryRouteFragment.class);
            tapBack(main, HistoryRouteFragment.class);
            assertTrue(MapPage.page(main) instanceof MapFragment);
            assertFalse(main.isFinishing());

            // The alarm page takes the map's place: the first back opens the menu and the second
            // finishes the activity.
            choose(main, R.id.menu_alarm_clocks, AlarmClockFragment.class);
            MapPage.back(main);
            assertTrue(main.isMenuShowing());
            assertFalse(main.isFinishing());
            MapPage.back(main);
            assertTrue(main.isFinishing());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The pages that wire a back button of their own into base_tab; the others go back by base_btn_left. */
    private static final Map<Class<?>, Integer> OWN_BACK = Map.of(TuLingEduFragment.class, R.id.toolbar_left_btn,
            GoogleHistoryRouteFragment.class, R.id.left_imgbtn, FamilyProtectFragment.class, R.id.ibtn_title_lft,
            HistoryRouteFragment.class, R.id.button_back);

    /** Taps the one back button that the page's title bar shows. */
    private static void tapBack(MainActivity main, Class<?> page) throws InterruptedException {
        // Reads the bar that is shown: base_tab if visible, otherwise switch_tab.
        View bar = main.findViewById(main.findViewById(R.id.base_tab).isShown() ? R.id.base_tab : R.id.switch_tab);
        List<Integer> shown = new ArrayList<>();
        // Collects every candidate back button that the bar shows, so a second visible one fails
        // the check below.
        for (int id : new int[]{R.id.base_btn_left, R.id.switch_btn_left, R.id.toolbar_left_btn, R.id.left_imgbtn, R.id.ibtn_title_lft, R.id.button_back}) {
            if (bar.findViewById(id) != null && bar.findViewById(id).isShown()) {
                shown.add(id);
            }
        }
        // switch_tab always goes back by switch_btn_left; base_tab by the page's own button or
        // base_btn_left.
        int back = bar.getId() == R.id.switch_tab ? R.id.switch_btn_left : OWN_BACK.getOrDefault(page, R.id.base_btn_left);
        // The page's name is the failure message, so a failing page is named in the report.
        assertEquals(page.getSimpleName(), List.of(back), shown);
        bar.findViewById(back).performClick();
        // Frames finish any drawer slide, and the settle lets the page change complete.
        MapPage.frames(main, 600);
        AppBoot.settle(300);
    }

    /** Opens the menu with the title bar's button and taps an entry, whose page then shows with the menu closed. */
    private static void choose(MainActivity main, int entry, Class<?> page) throws InterruptedException {
        // The title bar's button opens the drawer, and the frames let it finish sliding before it
        // is checked open.
        main.findViewById(R.id.button_home_slidingmap).performClick();
        MapPage.frames(main, 600);
        assertTrue(main.isMenuShowing());
        main.findViewById(entry).performClick();
        MapPage.frames(main, 600);
        cc.velleza.zhongxing.s520watch.AppBoot.settle(300);
        // The picked page must be the exact class, not a subclass, and the menu must be closed.
        assertEquals(page, MapPage.page(main).getClass());
        assertFalse(main.isMenuShowing());
    }
}

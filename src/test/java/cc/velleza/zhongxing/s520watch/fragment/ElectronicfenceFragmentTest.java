/*
 * Drives MainActivity under Robolectric, with a StandInServer set as the HTTP proxy, through the
 * electronic fence list and the map page that draws a new fence. Each test starts with openList,
 * which logs in and, for the AMap cases, first sets Locale.CHINA; stopServer puts the saved locale
 * back. The helpers then act as a finger would: slides, taps, clicks and popup dialogs. They wait
 * with MapPage.until for the page to settle, then read what the server received under each web
 * method name, such as SaveOrUpdateGeography or DeleteGeography.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The fence list (a slide deletes a fence) and a new fence drawn on the map (a circle
 * with its radius slider or a polygon, named with its alert type), on the Google map (default
 * locale) and on AMap (Chinese).
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicfenceFragmentTest {
    /**
     * A new server is started for each test and stopped in stopServer. received(name) gives the
     * JSON bodies the app sent to that web method, in arrival order, since savedFence reads the
     * last one as the newest.
     */
    private StandInServer server;
    /**
     * Holds the default locale from before the test, because openList(true) changes it
     * process-wide and a Chinese locale would otherwise carry over into the next test.
     */
    private Locale locale;
    /**
     * Set by openList, and read by page(), chooseShape and every wait, so openList must be the
     * first step of each test.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        locale = Locale.getDefault();
        server = StandInServer.start(0, 0);
        // The app's requests and the post helper both go through this proxy, so both reach the
        // same server.
        server.useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void listShowsTheWatchFencesAndASlideDeletesOne() throws Exception {
        View list = openList(false);
        // Loading the list sends the watch's serial number under opt.Serialnumber. The same serial
        // comes back in every saved fence.
        JsonObject opt = server.received("SearchDevice_Geography_V2").get(0).getAsJsonObject("opt");
        assertEquals("86000000000011", opt.get("Serialnumber").getAsString());
        assertTrue(AppBoot.texts(main).containsAll(List.of("School", "Alert on entering and leaving",
                "Slide a fence to the left to delete it")));

        // Slides row 0 (School) open, then taps the holder view that the slide uncovered, which
        // carries the delete action.
        View row = slideOpen(list, 0);
        row.findViewById(R.id.holder).performClick();
        // The delete runs asynchronously. The test waits for its toast before reading the request,
        // because received could still be empty before then.
        MapPage.until("the delete", () -> ShadowToast.showedToast("Deleted"));
        assertEquals("fence-1", server.received("DeleteGeography").get(0).get("Id").getAsString());
        // With School, its only fence, gone, the list shows the empty hint instead of a row.
        assertFalse(AppBoot.texts(main).contains("School"));
        assertTrue(AppBoot.texts(main).contains("No fence yet: tap + to add one"));
    }

    @Test
    public void amapCircleWithTheRadiusSliderIsSavedListedAndShown() throws Exception {
        openList(true);
        BaseMapFragment map = openNewFence();
        ((SeekBar) map.getView().findViewById(R.id.id_sbRadius)).setProgress(40);
        // id_rbEnter gives the list text "Alert on entering", and the request carries Type 0.
        name(map, "Park", R.id.id_rbEnter);
        map.getView().findViewById(R.id.id_tvSetArea).performClick();

        JsonObject fence = savedFence("Park", "Alert on entering");
        // Shape 2 is what a circle is sent as here. Both polygon tests expect 1.
        assertEquals(2, fence.get("Shape").getAsInt());
        assertEquals(700, fence.get("Radius").getAsInt());
        assertEquals(0, fence.get("Type").getAsInt());
        // A circle is sent as its single centre point, "lat,lng;" with a trailing semicolon. That
        // point is the watch position openNewFence waited for.
        assertEquals("22.5436,114.0586;", fence.get("Geography").getAsString());
        // IsAdd goes out as the string "true" for a fence that didn't exist before.
        assertEquals("true", server.received("SaveOrUpdateGeography").get(0).get("IsAdd").getAsString());
        // Row 1 is the new fence, listed after School in row 0.
        showsTheFenceAt(1, 22.5436, 114.0586);
    }

    @Test
    public void googleCircleIsSavedAndTheListComesBack() throws Exception {
        openList(false);
        BaseMapFragment map = openNewFence();
        name(map, "Park", R.id.id_rbOut);
        map.getView().findViewById(R.id.id_tvSetArea).performClick();

        JsonObject fence = savedFence("Park", "Alert on leaving");
        // Exactly one save request, so a single commit must not send twice.
        assertEquals(1, server.received("SaveOrUpdateGeography").size());
        assertEquals(500, fence.get("Radius").getAsInt());
        assertEquals("22.5436,114.0586;", fence.get("Geography").getAsString());
        // After the save the list is reloaded with the existing fence first and the new one after
        // it.
        assertEquals(List.of("School / Alert on entering and leaving", "Park / Alert on leaving"), rows());
        showsTheFenceAt(1, 22.5436, 114.0586);
    }

    @Test
    public void googlePolygonIsNamedOnTheSettingPageSavedAndShown() throws Exception {
        openList(false);
        drawPolygonAndSave(openNewFence());
        JsonObject fence = savedFence("Shop", "Alert on leaving");
        assertEquals(1, fence.get("Shape").getAsInt());
        // Three taps give three "lat,lng;" pairs. Java's split drops the trailing empty string, so
        // splitting on ';' yields exactly 3 parts.
        assertEquals(3, fence.get("Geography").getAsString().split(";").length);
        // Splitting on both ',' and ';' makes first[0] and first[1] the latitude and longitude of
        // the first tapped point, where the shown fence must be centred.
        String[] first = fence.get("Geography").getAsString().split("[,;]");
        showsTheFenceAt(1, Double.parseDouble(first[0]), Double.parseDouble(first[1]));
    }

    @Test
    public void amapPolygonIsSavedForTheWatch() throws Exception {
        openList(true);
        drawPolygonAndSave(openNewFence());
        JsonObject fence = savedFence("Shop", "Alert on leaving");
        assertEquals("86000000000011", fence.get("Serialnumber").getAsString());
        assertEquals(1, fence.get("Shape").getAsInt());
    }

    @Test
    public void theFenceFormsCheckTheirFields() throws Exception {
        View list = openList(true);
        BaseMapFragment map = openNewFence();
        View root = map.getView();
        // No name yet.
        root.findViewById(R.id.id_tvSetArea).performClick();
        assertEquals("Please enter a fence name", ShadowToast.getTextOfLatestToast());
        // An empty name, then the name of a fence the watch has.
        root.findViewById(R.id.id_llZoneName).performClick();
        // The zone dialog is a PopupWindow, and the shadow of the application returns the latest
        // one shown.
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Sending with the name field still empty gives the "another name" toast.
        dialog.findViewById(R.id.id_buttonSend).performClick();
        assertEquals("Please enter another name", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.id_edZoneName)).setText(" School ");
        dialog.findViewById(R.id.id_buttonSend).performClick();
        assertEquals("A fence with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A polygon of two points, and two points nearer than 500 m.
        chooseShape(0);
        tapMap(map, 60, 60);
        tapMap(map, 70, 70);
        // The second tap at (70, 70) lies close to the first at (60, 60). Two points this close
        // bring up the radius toast at once, without waiting for a commit.
        assertEquals("Please set the fence radius", ShadowToast.getTextOfLatestToast());
        // A polygon of only two points is refused with the draw prompt, and the next assertion
        // shows no save reached the server.
        root.findViewById(R.id.button_commit).performClick();
        assertEquals("Tap the map to draw the fence", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("SaveOrUpdateGeography").isEmpty());

        // A fence that is gone from the platform can't be deleted.
        main.onBackPressed();
        MapPage.until("the list", () -> list.isShown());
        post("DeleteGeography", "{\"Id\":\"fence-1\"}");
        slideOpen(list, 0).findViewById(R.id.holder).performClick();
        MapPage.until("the failure", () -> ShadowToast.showedToast("Delete failed"));
        assertTrue(AppBoot.texts(main).contains("School"));
    }

    /** Logs in and opens the fence list from the menu; returns the list once it shows the fences. */
    private View openList(boolean chinese) throws Exception {
        if (chinese) {
            // The locale must change before logIn so that the app starts up with it.
            Locale.setDefault(Locale.CHINA);
        }
        main = AppBoot.logIn("demo", "123456");
        // Waits until the first map page is the current fragment before using the menu, because
        // clicking earlier could meet a page that isn't ready.
        MapPage.until("the map page", () -> page() instanceof BaseMapFragment);
        main.findViewById(R.id.menu_electronic_fence).performClick();
        // Also waiting for "School" makes sure the watch's fences were fetched, not only that the
        // empty fragment was shown.
        MapPage.until("the fence list", () -> page() instanceof ElectronicfenceFragment && AppBoot.texts(main).contains("School"));
        return page().getView().findViewById(R.id.listview_electronicfence);
    }

    /** The new fence's map, once it shows the watch's address, its camera on the watch and its first circle drawn. */
    private BaseMapFragment openNewFence() throws InterruptedException {
        // The title bar's right button opens the map page for a new fence.
        main.findViewById(R.id.title_rightmopre_button).performClick();
        BaseMapFragment map = awaitMap();
        // Three conditions must all hold: the watch's address text from the server is shown, the
        // camera sits at 22.5436, 114.0586, and, on an ElectronicfenceMapFragment, its handler has
        // no pending message 0. The method comment ties that last condition to the first circle
        // being drawn.
        MapPage.until("the watch on the fence map", () -> AppBoot.texts(main).contains("深圳市福田区市民中心")
                && Arrays.equals(new double[]{22.5436, 114.0586}, target(map))
                && !(map instanceof ElectronicfenceMapFragment && ((ElectronicfenceMapFragment) map).handler.hasMessages(0)));
        return map;
    }

    /** The zone dialog: a name and an alert type. */
    private void name(BaseMapFragment map, String name, int alert) {
        map.getView().findViewById(R.id.id_llZoneName).performClick();
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.id_edZoneName)).setText(name);
        // alert is the id of the radio button to tick, id_rbEnter or id_rbOut.
        dialog.findViewById(alert).performClick();
        dialog.findViewById(R.id.id_buttonSend).performClick();
        // The map page must show the name back, which proves the dialog accepted it.
        assertEquals(name, ((TextView) map.getView().findViewById(R.id.id_tvZoneName)).getText().toString());
    }

    /** Polygon from the type menu, three taps, save, then the setting page: name and "leave". */
    private void drawPolygonAndSave(BaseMapFragment map) throws InterruptedException {
        chooseShape(0);
        // Three taps far apart in pixels give a triangle with three distinct points.
        tapMap(map, 60, 60);
        tapMap(map, 260, 80);
        tapMap(map, 160, 380);
        map.getView().findViewById(R.id.button_commit).performClick();
        MapPage.until("the setting page", () -> page() instanceof ElectronicfenceSettingFragment);
        // Without a name the fence isn't saved.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_cancel).performClick();
        View setting = page().getView();
        setting.findViewById(R.id.button_electronicfence_sure).performClick();
        assertEquals("Please enter a fence name", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.button_electronicfence_person_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.editText_name)).setText("Shop");
        popup.getContentView().findViewById(R.id.button_sure).performClick();
        assertEquals("Shop", ((TextView) setting.findViewById(R.id.button_electronicfence_person_name)).getText().toString());
        // switch_leave picks the leaving alert, which callers check as "Alert on leaving".
        setting.findViewById(R.id.switch_leave).performClick();
        setting.findViewById(R.id.button_electronicfence_sure).performClick();
    }

    /** Row 0 polygon, row 1 circle, of the type menu in the title bar. */
    private void chooseShape(int row) {
        // The type menu button has no id of its own. It is found as the TextView reading "Type"
        // among the siblings of the title bar's right button.
        ViewGroup tab = (ViewGroup) main.findViewById(R.id.title_rightmopre_button).getParent();
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView && "Type".contentEquals(((TextView) tab.getChildAt(i)).getText())) {
                tab.getChildAt(i).performClick();
            }
        }
        // find takes the first ListView inside the popup. The clicked row's view, position and id
        // are all given as the same row number.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getChildAt(row), row, row);
    }

    /** The fence the platform saved, and the list that shows it with its alert type. */
    private JsonObject savedFence(String name, String alert) throws InterruptedException {
        // Waits for the list page to be back and visible with a "name / alert" row, so the save
        // has finished before its request is read.
        MapPage.until("the list with the new fence", () -> page() instanceof ElectronicfenceFragment && page().getView().isShown()
                && rows().contains(name + " / " + alert));
        List<JsonObject> sent = server.received("SaveOrUpdateGeography");
        // The last SaveOrUpdateGeography body is the one for the fence just saved, and its entity
        // holds the fence fields.
        JsonObject fence = sent.get(sent.size() - 1).getAsJsonObject("entity");
        assertEquals(name, fence.get("Name").getAsString());
        assertEquals("86000000000011", fence.get("Serialnumber").getAsString());
        return fence;
    }

    /** A tap on a fence of the list shows it on the map, centred on its first point, with nothing to edit. */
    private void showsTheFenceAt(int row, double lat, double lng) throws InterruptedException {
        ListView list = (ListView) page().getView().findViewById(R.id.listview_electronicfence);
        // Tapping a listed fence opens it on the map page.
        list.performItemClick(list.getChildAt(row), row, row);
        BaseMapFragment map = awaitMap();
        double[] target = target(map);
        assertEquals(lat, target[0], 1e-9);
        assertEquals(lng, target[1], 1e-9);
        // With the bottom bar and the commit button GONE, the fence is shown read-only.
        assertEquals(View.GONE, map.getView().findViewById(R.id.id_llBottom).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.button_commit).getVisibility());
    }

    /** The fence map page, its map ready. */
    private BaseMapFragment awaitMap() throws InterruptedException {
        // mGoogleMap or mGaodeMap is set once the map is ready. Until then target() would fail,
        // since it dereferences mGaodeMap whenever mGoogleMap is null.
        MapPage.until("the fence map", () -> page() instanceof BaseMapFragment
                && (((BaseMapFragment) page()).mGoogleMap != null || ((BaseMapFragment) page()).mGaodeMap != null));
        return (BaseMapFragment) page();
    }

    /** Where the map's camera looks: latitude, longitude. */
    private static double[] target(BaseMapFragment map) {
        // Uses mGoogleMap when it is set, otherwise mGaodeMap. Either way it returns {latitude,
        // longitude}, which callers compare within 1e-9.
        return map.mGoogleMap != null
                ? new double[]{map.mGoogleMap.getCameraPosition().target.latitude, map.mGoogleMap.getCameraPosition().target.longitude}
                : new double[]{map.mGaodeMap.getCameraPosition().target.latitude, map.mGaodeMap.getCameraPosition().target.longitude};
    }

    /** The rows the fence list shows: "name / alert". */
    private List<String> rows() {
        // Only rows that currently exist as ListView children are read, so a row scrolled out of
        // view would be missing.
        ListView list = (ListView) page().getView().findViewById(R.id.listview_electronicfence);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_electronicfence_name)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.textview_electronicfence_type)).getText());
        }
        return rows;
    }

    private Fragment page() {
        // The fragment held in the main content container is treated as the current page.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    /** Drags a row of the list to the left, as a finger does, and returns it with its delete button uncovered. */
    private static View slideOpen(View list, int position) {
        View row = ((ListView) list).getChildAt(position);
        // The gesture stays at the vertical middle of the row so that every event falls inside it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at x 280, then 12 moves from 260 down to 40 in 20 px steps, timed 300 - x ms
        // after the press (40 ms for x 260, up to 260 ms for x 40), then a release at 40 after 300
        // ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int x = 260; x >= 40; x -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 40, y, 0));
        // A positive scrollX shows the row moved left and uncovered its button.
        assertTrue(row.getScrollX() > 0);
        return row;
    }

    private static void tapMap(BaseMapFragment map, float x, float y) {
        // The map's touch surface is the first child of view_map. A down and an up at one point,
        // 50 ms apart, reads as a tap.
        View view = ((ViewGroup) map.getView().findViewById(R.id.view_map)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ListView find(View v) {
        // Depth-first: the view itself is checked first, then each child in order. It returns null
        // when no ListView is found, and the loop condition ends at once for a view that isn't a
        // ViewGroup.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Another phone calls a web method of the platform. */
    private static void post(String api, String body) throws Exception {
        // The request goes through the same proxy as the app, so the server sees it as another
        // phone calling the web method. The body is sent as UTF-8, and only a 200 reply passes.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.watch-server.example/server/mobileservice.asmx/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}

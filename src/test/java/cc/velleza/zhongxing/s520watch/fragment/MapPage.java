package cc.velleza.zhongxing.s520watch.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cc.velleza.zhongxing.s520watch.AppBoot;
import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Steps that the tests of the map page, its menu and its pop-ups share, done as a user does them. */
final class MapPage {

    private MapPage() {
    }

    /** Logs in and waits until the map page has drawn its first refresh and loaded the current watch's details. */
    static MainActivity logIn(String login, String password) throws Exception {
        MainActivity main = AppBoot.logIn(login, password);
        AppBoot.until("the first refresh and the watch's details", () -> {
            Object map = page(main);
            return lastLatLng(map) != null && fieldOrNull(map, "config") != null;
        }, 60000);
        AppBoot.settle(300);
        return main;
    }

    /**
     * Whether api was sent key = value. (Screens that earlier tests left open may still ask the
     * stand-in, for no watch or for the one current now.)
     */
    static boolean sent(StandInServer s, String api, String key, String value) {
        return s.received(api).stream().anyMatch(p -> p.has(key) && value.equals(p.get(key).getAsString()));
    }

    /** Runs the app until done, its clock too (200 ms a round), for up to 120 s. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        AppBoot.until(what, () -> {
            boolean met = done.getAsBoolean();
            AppBoot.waitMs(met ? 0 : 200);
            return met;
        }, 120_000);
    }

    /** Waits until the stand-in has been sent count calls of api, and the app has handled their answers. */
    static void awaitSent(StandInServer s, String api, int count) throws InterruptedException {
        answered(count + " x " + api, api, () -> s.received(api).size() >= count);
    }

    /** Waits until api has been sent key = value, and the app has handled the answer. */
    static void awaitSent(StandInServer s, String api, String key, String value) throws InterruptedException {
        answered(api + " for " + value, api, () -> sent(s, api, key, value));
    }

    /** Waits until sent holds and no worker thread of the app (named "Screen[api]@millis") still runs api. */
    private static void answered(String what, String api, BooleanSupplier sent) throws InterruptedException {
        AppBoot.until(what, () -> sent.getAsBoolean() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().contains("[" + api + "]@")), 30000);
        AppBoot.settle(100);
    }

    /** Lets time pass on the screen (and the app's worker threads answer) until it shows the text. */
    static void shows(MainActivity main, int text) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!AppBoot.texts(main).contains(main.getString(text))) {
            assertTrue(AppBoot.texts(main).toString(), System.currentTimeMillis() < end);
            AppBoot.waitMs(200);
            AppBoot.settle(50);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T page(MainActivity main) {
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_listitem);
    }

    /** A finger put down and lifted at one point of a view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drawn down a view by dy pixels. */
    static void pullDown(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20, 5 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 20, 5 + dy, 0));
    }

    static void back(MainActivity main) throws InterruptedException {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(main, 600);
        AppBoot.settle(300);
    }

    /** Lets ms of time pass while the screen draws (Robolectric draws no frames, which slide the drawer). */
    static void frames(MainActivity main, long ms) {
        DrawerLayout drawer = main.findViewById(R.id.layout_activity_main);
        for (long t = 0; t < ms; t += 16) {
            AppBoot.waitMs(16);
            drawer.computeScroll();
        }
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static Object lastLatLng(Object map) {
        return map instanceof MapFragment ? ((MapFragment) map).lastLatLng : ((GoogleMapFragment) map).lastLatLng;
    }

    /** The last words of the page's progress line, which keeps them after it fades out. */
    static String progress(Object map) throws ReflectiveOperationException {
        return ((android.widget.TextView) field(map, "mProgressTextView")).getText().toString();
    }

    /** Taps a row of the watch list, and waits for that watch's first refresh on the page and for its details. */
    static void switchTo(MainActivity main, StandInServer s, ListView list, int row, String serial) throws InterruptedException {
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppBoot.until(serial + "'s refresh", () -> sent(s, "GetMobileDevicAndLocation", "Serialnumber", serial)
                && lastLatLng(page(main)) != null, 30000);
        awaitSent(s, "GetDeviceDetial", "SerialNumber", serial);
    }

    /** Opens the watch list under the title and gives it. */
    static ListView devicePopUp(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.layout_son_button).performClick();
        AppBoot.settle(200);
        return latestPopup().getContentView().findViewById(R.id.listView_device);
    }

    /** The texts of every row of a list, its header and footer rows too. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** The texts of a view and those inside it. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the map stand-in holds (markers, circles, lines), of the given kind, oldest first. */
    static <T> List<T> overlays(Object map, Class<T> kind) throws ReflectiveOperationException {
        Field f = map.getClass().getDeclaredField("overlays");
        f.setAccessible(true);
        List<T> found = new ArrayList<>();
        for (Object o : (List<?>) f.get(map)) {
            if (kind.isInstance(o)) {
                found.add(kind.cast(o));
            }
        }
        return found;
    }

    private static Object fieldOrNull(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field that a map overlay's stand-in or the page keeps but does not give out (a circle's center and radius). */
    static Object field(Object overlay, String name) throws ReflectiveOperationException {
        Field f = overlay.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(overlay);
    }
}

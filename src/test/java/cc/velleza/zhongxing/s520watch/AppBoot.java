package cc.velleza.zhongxing.s520watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.arch.lifecycle.Lifecycle;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.eclipse.paho.android.service.MqttService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import cc.velleza.zhongxing.s520watch.activity.LoginActivity;
import cc.velleza.zhongxing.s520watch.activity.MainActivity;
import cc.velleza.zhongxing.s520watch.service.PopSocket;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;

/**
 * Runs the app as a phone starts it, inside Robolectric (whose test runner has already made the
 * manifest's Application): launch() opens the manifest's MAIN/LAUNCHER activity, waitMs() runs the
 * main looper on, next() opens the activity the app last asked for, texts() reads a screen,
 * logIn() goes from the launcher through the login screen to MainActivity as a user does.
 */
public final class AppBoot {

    private AppBoot() {
    }

    public static Activity launch() {
        leaveMainScreens();
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity started last by the app (null if none), created, started and resumed. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (activity instanceof MainActivity) {
                MAIN_SCREENS.add((MainActivity) activity);
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The texts the screen shows, in view order (an empty field by its hint). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts the screen draws, in drawing order (its text views' and the words its image buttons write on themselves). */
    public static List<String> drawn(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        screen.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The phone is on Wi-Fi (the login screen only sends its request on Wi-Fi). */
    public static void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (and the app's worker threads) until the app starts an activity, or fails after timeoutMs. */
    public static Activity awaitNext(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no activity started in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return next();
    }

    /** Runs the main looper, letting worker threads answer, for about ms of wall-clock time. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** From the launcher to MainActivity: the splash, then the login screen, typed and tapped. */
    public static MainActivity logIn(String loginName, String password) throws InterruptedException {
        wifiOn();
        launch();
        waitMs(3000);
        LoginActivity login = (LoginActivity) next();
        ((EditText) login.findViewById(R.id.userName)).setText(loginName);
        ((EditText) login.findViewById(R.id.passWord)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return (MainActivity) awaitNext(20000);
    }

    /** Runs the main looper (and lets worker threads answer) until the condition holds, or fails after timeoutMs. */
    public static void until(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not in " + timeoutMs + " ms: " + what);
            }
            Thread.sleep(50);
        }
    }

    private static final List<ServiceController<? extends Service>> SERVICES = new ArrayList<>();

    /**
     * Runs the services the app has asked Android to start, as the phone does: each is made once,
     * given every start and listed among the running services. The push client binds paho's
     * MqttService, which Android makes on that bind: it is made here and handed to the bind.
     * stopServices() ends them.
     */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MqttService> mqtt = Robolectric.buildService(MqttService.class).create();
        SERVICES.add(mqtt);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.get().onBind(new Intent()));
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            starts.add(intent);
        }
        Map<ComponentName, Service> made = new LinkedHashMap<>();
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Intent intent : starts) {
            if (!made.containsKey(intent.getComponent())) {
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                SERVICES.add(0, service);
                made.put(intent.getComponent(), service.get());
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        for (int i = 0; i < starts.size(); i++) {
            made.get(starts.get(i).getComponent()).onStartCommand(starts.get(i), 0, i + 1);
        }
    }

    /**
     * Ends the services runStartedServices() made, as the app's process ends after a test; the
     * push channel's per-process memory (broker address, subscribed topics) goes with it.
     */
    public static void stopServices() throws Exception {
        for (ServiceController<? extends Service> service : SERVICES) {
            service.destroy();
        }
        SERVICES.clear();
        Field uri = PopSocket.class.getDeclaredField("mqttServiceUri");
        uri.setAccessible(true);
        uri.set(PopSocket.getInstance(null), null);
        Field topics = PopSocket.class.getDeclaredField("SubscribeTopicSet");
        topics.setAccessible(true);
        ((Set<?>) topics.get(null)).clear();
    }

    /**
     * Hands on the activity the app started last as Android does: a singleTop screen already on top
     * gets it through onNewIntent (paused and resumed around it); any other is opened.
     */
    public static Activity deliverNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity top = RunningTaskUtils.getCurrentRunningActivity();
        if (top != null && top.getComponentName().equals(intent.getComponent())
                && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(top);
            instrumentation.callActivityOnNewIntent(top, intent);
            instrumentation.callActivityOnResume(top);
            return top;
        }
        return open(intent);
    }

    private static final List<MainActivity> MAIN_SCREENS = new ArrayList<>();

    /**
     * The main screens opened so far, still on screen, leave it, as they do when the app's process
     * ends after a test: their pages' refresh timers (threads that outlive the test) stop with them.
     * A test whose pages poll calls it as it ends; the next launch() calls it too.
     */
    public static void leaveMainScreens() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (MainActivity main : MAIN_SCREENS) {
            if (main.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                instrumentation.callActivityOnPause(main);
                instrumentation.callActivityOnStop(main);
            }
        }
        MAIN_SCREENS.clear();
    }
}

package cc.velleza.zhongxing.s520watch;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * The start (README): the stand-in server comes up and becomes the JVM's HTTP proxy, then the app
 * boots in Robolectric from its manifest, the main looper runs through the splash, and each
 * screen reached is printed with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(0, 0);
        server.useAsHttpProxy();
        Result result = new JUnitCore().run(AppStart.class);
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = AppBoot.launch();
        show(screen);
        AppBoot.waitMs(3000);
        show(AppBoot.next());
    }

    private static void show(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName() + " " + AppBoot.texts(screen));
    }
}

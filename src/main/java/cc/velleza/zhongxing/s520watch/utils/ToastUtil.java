/*
 * Shows short toasts, plain or centred, from any thread. Every public overload ends in toast,
 * which wraps the Toast creation in a Runnable. That Runnable runs at once when the caller is
 * already on the main thread, and is posted to a main-looper Handler otherwise.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they show on the main thread.
 */
public class ToastUtil {

    /**
     * The Handler is bound to the main looper rather than the caller's, so a post from a
     * background thread with no looper of its own still runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, false);
    }

    public static void showToastCenter(Context context, int resId) {
        showToastCenter(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastCenter(Context context, String text) {
        showToastCenter(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastCenter(Context context, int resId, int duration) {
        showToastCenter(context, context.getString(resId), duration);
    }

    public static void showToastCenter(Context context, String text, int duration) {
        toast(context, text, duration, true);
    }

    private static void toast(final Context context, final String text, final int duration, final boolean center) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Falls back to the given context when getApplicationContext returns null.
                Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, text, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows without waiting a turn of the message loop; other
        // threads must not touch views, so they post instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}

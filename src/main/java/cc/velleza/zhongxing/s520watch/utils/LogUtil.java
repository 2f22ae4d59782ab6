/*
 * Builds loggers over android.util.Log. getLogger works out the tag once from the owner's class,
 * and the AndroidLogger keeps it for later calls. The constructor is package-private, so code
 * elsewhere gets loggers only through getLogger.
 */
package cc.velleza.zhongxing.s520watch.utils;

import android.util.Log;

/**
 * Loggers bound to the class that owns them: info/warn/error log under that class's name, the
 * d/i/w/e forms under the tag given.
 */
public class LogUtil {

    public static AndroidLogger getLogger(Object owner) {
        // A Class is used as it is, so static code can pass Foo.class. Any other object stands for
        // its runtime class.
        Class<?> clazz = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        String name = clazz.getSimpleName();
        // Anonymous classes have an empty simple name, so they fall back to the full binary name
        // with package, such as Outer$1.
        return new AndroidLogger(name.isEmpty() ? clazz.getName() : name);
    }

    public static class AndroidLogger {
        private final String tag;

        AndroidLogger(String tag) {
            this.tag = tag;
        }

        /**
         * String.valueOf turns any message into text, so a null message logs as "null".
         */
        public void d(String tag, Object msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void i(String tag, Object msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void w(String tag, Object msg) {
            Log.w(tag, String.valueOf(msg));
        }

        public void e(String tag, Object msg) {
            Log.e(tag, String.valueOf(msg));
        }

        /**
         * The throwable's toString becomes the message line, and Log.e appends its stack trace.
         */
        public void e(String tag, Throwable throwable) {
            Log.e(tag, String.valueOf(throwable), throwable);
        }

        public void info(String msg) {
            Log.i(tag, msg);
        }

        public void warn(String msg) {
            Log.w(tag, msg);
        }

        public void error(String msg) {
            Log.e(tag, msg);
        }
    }
}

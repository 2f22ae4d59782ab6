/*
 * Stand-in for com.android.support:multidex. On the JVM every class is already on the class path,
 * so installing secondary dex files has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}

/*
 * Stand-in for the cn.com.venvy SDK's VenvyResourceUtil: drawables looked up by name in the
 * context's package, as a drawable first, else as a mipmap.
 */
package cn.com.venvy.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class VenvyResourceUtil {

    /** The resource id, or 0 when there is none of that name. */
    public static int getDrawableOrmipmapId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** The drawable, or null when there is none of that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = getDrawableOrmipmapId(context, name);
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}

package cn.com.dalsano.zalrivik.venvy.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.com.venvy.common.utils.VenvyResourceUtil;

public class BitmapUtil {
    /**
     * The drawable of that name, or null when there is none.
     */
    public static Drawable getImg(Context context, String name) {
        return VenvyResourceUtil.getDrawable(context, name);
    }
}

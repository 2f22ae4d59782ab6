package cn.com.zalrivik.venvy.base;

import android.content.Context;

/**
 * The tag of any widget type without a view of its own.
 */
public class FitTagView extends TagView {

    public FitTagView(Context context) {
        super(context);
    }
}

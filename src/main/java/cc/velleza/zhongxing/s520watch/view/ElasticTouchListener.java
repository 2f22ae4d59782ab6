package cc.velleza.zhongxing.s520watch.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a page be pulled up or down a little, like a rubber band: the content follows the finger
 * at half speed and springs back when let go. Set it on the page's root view; the first child is
 * what moves (the view itself when it has none).
 */
public class ElasticTouchListener implements View.OnTouchListener {
    /** How far the content follows the finger. */
    private static final float RESISTANCE = 0.5f;
    /** ms the content takes to spring back. */
    private static final long BACK_TIME = 300;
    private float startY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View target = v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.animate().cancel();
                startY = event.getRawY() - target.getTranslationY() / RESISTANCE;
                return true;
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY((event.getRawY() - startY) * RESISTANCE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.animate().translationY(0).setDuration(BACK_TIME).start();
                return true;
        }
        return false;
    }
}

/*
 * Builder collects the content, its size, the arrow's edge and position, the window gravity and
 * the dismiss rules. The private constructor wraps the content in a BubbleLayout, which draws the
 * panel and arrow and keeps room for the arrow as padding. It then places the bubble in a
 * wrap-content PopupWindow and sets up outside-touch and back-key handling. show measures the
 * bubble at its natural size and works out a position from the anchor's screen location, the
 * window gravity and the arrow's edge.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A bubble that pops up next to a view: a white rounded panel holding the content, with a small
 * arrow on one edge pointing back at the view. Made with {@link Builder}.
 */
public class SmartPopupWindow {
    private final PopupWindow popupWindow;
    private final BubbleLayout bubble;
    /**
     * Only its horizontal part is used, in show.
     */
    private final int windowGravity;

    private SmartPopupWindow(Builder builder) {
        windowGravity = builder.windowGravity;
        // The bubble turns the arrow gravity into TOP or BOTTOM and clamps the bias to 0..1.
        bubble = new BubbleLayout(builder.context, builder.arrowGravity, builder.arrowBias);
        // The builder's width and height apply to the content; the popup itself wraps the whole
        // bubble.
        bubble.addView(builder.contentView, new FrameLayout.LayoutParams(builder.width, builder.height));
        popupWindow = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for touches outside to reach the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // With dismissOnOutsideTouch, a touch outside the bubble closes the window.
        popupWindow.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (!builder.dismissOnOutsideTouch) {
            // Without it, the interceptor returns true for outside events and for downs beyond the
            // bubble's bounds. This consumes them before the popup can react, so it stays open.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The coordinates are relative to the popup's root view, so anything outside
                    // 0..width or 0..height lies outside the bubble.
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || (event.getAction() == MotionEvent.ACTION_DOWN
                            && (x < 0 || x >= v.getWidth() || y < 0 || y >= v.getHeight()));
                }
            });
        }
        // The window must be focusable to receive key events, which the back-key listener below
        // needs.
        popupWindow.setFocusable(builder.dismissOnBackKey);
        if (builder.dismissOnBackKey) {
            // The bubble must be focusable in touch mode to hold focus and so get the key.
            bubble.setFocusableInTouchMode(true);
            bubble.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key release only. Key down and all other keys return false and go on
                    // as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Shows the bubble at the anchor: below it when the arrow is on top, above it when the arrow
     * is at the bottom; horizontally the window gravity's START, END or centre lines the bubble
     * up with the anchor's left edge, right edge or middle. x and y move it further.
     */
    public void show(View anchor, int x, int y) {
        // UNSPECIFIED in both directions gives the bubble its natural size, arrow padding
        // included, before the window lays it out.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // getAbsoluteGravity turns START and END into LEFT and RIGHT by layout direction. For
        // example, END in a left-to-right layout becomes RIGHT, lining up the bubble's right edge
        // with the anchor's. The default CENTER_HORIZONTAL takes the last branch.
        int horizontal = Gravity.getAbsoluteGravity(windowGravity, anchor.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int left;
        if (horizontal == Gravity.RIGHT) {
            left = location[0] + anchor.getWidth() - width;
        } else if (horizontal == Gravity.LEFT) {
            left = location[0];
        } else {
            // For example, an anchor at x 100 that is 80 wide, with a 200-wide bubble, gives left
            // = 100 + (80 - 200) / 2 = 40.
            left = location[0] + (anchor.getWidth() - width) / 2;
        }
        // The bubble's gravity is already TOP or BOTTOM. BOTTOM puts the whole bubble above the
        // anchor's top; TOP sets its top at the anchor's bottom.
        int top = bubble.arrowGravity == Gravity.BOTTOM ? location[1] - height : location[1] + anchor.getHeight();
        // With NO_GRAVITY, the computed left and top, plus the caller's x and y, are used as
        // offsets from the top-left.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left + x, top + y);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        /**
         * Defaults: wrap-content content, arrow centred on the top edge, bubble centred on the
         * anchor, and dismissal by outside touch and by the back key.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int arrowGravity = Gravity.TOP;
        private float arrowBias = 0.5f;
        private int windowGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnBackKey = true;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder newBuilder(Context context) {
            return new Builder(context);
        }

        public Builder setContentView(View view, int width, int height) {
            this.contentView = view;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM: the edge the arrow sits on. */
        public Builder setArrowGravity(int gravity) {
            this.arrowGravity = gravity;
            return this;
        }

        /** Where along its edge the arrow sits, 0 (left) to 1 (right). */
        public Builder setArrowBias(float bias) {
            this.arrowBias = bias;
            return this;
        }

        public Builder setWindowGravity(int gravity) {
            this.windowGravity = gravity;
            return this;
        }

        public Builder setCanDismissInOutTouchMode(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder setCanDismissOnBackKeyUp(boolean dismiss) {
            this.dismissOnBackKey = dismiss;
            return this;
        }

        public SmartPopupWindow build() {
            return new SmartPopupWindow(this);
        }
    }

    /** The white panel with its arrow; the arrow's room is kept as padding. */
    private static class BubbleLayout extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        private final int arrowGravity;
        private final float arrowBias;
        private final float arrowSize;
        private final float radius;

        BubbleLayout(Context context, int arrowGravity, float arrowBias) {
            super(context);
            // Every value other than BOTTOM becomes TOP, so show and onDraw only ever see two
            // cases.
            this.arrowGravity = arrowGravity == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
            this.arrowBias = Math.max(0f, Math.min(1f, arrowBias));
            float density = context.getResources().getDisplayMetrics().density;
            arrowSize = 8 * density;
            radius = 4 * density;
            paint.setColor(0xFFFFFFFF);
            paint.setShadowLayer(2 * density, 0, 0, 0x40000000);
            // FrameLayout skips onDraw by default; this turns it on so the panel is painted.
            setWillNotDraw(false);
            int pad = (int) (2 * density);
            // Keeps the content 2 dp from each edge, plus arrowSize (truncated to int) on the
            // arrow's side, so the content never covers the arrow.
            setPadding(pad, pad + (this.arrowGravity == Gravity.TOP ? (int) arrowSize : 0),
                    pad, pad + (this.arrowGravity == Gravity.BOTTOM ? (int) arrowSize : 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float top = arrowGravity == Gravity.TOP ? arrowSize : 0;
            float bottom = getHeight() - (arrowGravity == Gravity.BOTTOM ? arrowSize : 0);
            // The panel leaves arrowSize free at the arrow's edge and is inset 1 px at the sides
            // and bottom.
            rect.set(1, top, getWidth() - 1, bottom - 1);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The arrow's centre is clamped so its base keeps clear of the rounded corners. For
            // example, width 100 px, radius 4, arrowSize 8 and bias 0 give cx 12 instead of 0.
            float cx = Math.max(radius + arrowSize, Math.min(getWidth() - radius - arrowSize, getWidth() * arrowBias));
            path.reset();
            if (arrowGravity == Gravity.TOP) {
                // The arrow's base overlaps the panel by about a pixel, so no gap shows between
                // arrow and panel; its tip reaches the view's outer edge.
                path.moveTo(cx - arrowSize, top + 1);
                path.lineTo(cx, 0);
                path.lineTo(cx + arrowSize, top + 1);
            } else {
                path.moveTo(cx - arrowSize, bottom - 2);
                path.lineTo(cx, getHeight());
                path.lineTo(cx + arrowSize, bottom - 2);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}

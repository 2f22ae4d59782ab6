/*
 * Adds a TextView child on top of the base tag layout and lets callers size it, pin it to the
 * top-left or top-right, and set its background. Each size setter first forwards the width and
 * height to the base class's setTextSize, then gives the text view new layout params with the same
 * size. clearAnimation stops any animation on the text view as well as on this layout.
 */
package cn.com.dalsano.zalrivik.venvy.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VenvyLiveChainLayout extends VenvyLiveTagBaseLayout {
    protected FrameLayout.LayoutParams mTextParams;
   /**
    * Created and added as a child in initView, and null until then, which is why the background
    * setters check it first.
    */
   protected TextView mTextView;
   
   public VenvyLiveChainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
   
   public VenvyLiveChainLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   
   public VenvyLiveChainLayout(Context context) {
      super(context);
   }
   
   @Override
   public void initView(Context context) {
      // The base layout is set up before the text view is added, so the text view is added after
      // anything the base adds.
      super.initView(context);
      mTextView = new TextView(mContext);
      addView(mTextView);
   }

   public void setTextSize(int contentWidth, int contentHight) {
      super.setTextSize(contentWidth, contentHight);
      // A new params object is built on every call, with no gravity set, so FrameLayout places the
      // text view at its default top-start corner.
      mTextParams = new FrameLayout.LayoutParams(contentWidth, contentHight);
      mTextView.setLayoutParams(mTextParams);
   }
   
   public void setLeftTextSize(int contentWidth, int contentHight) {
      // Calls super.setTextSize directly rather than this class's setTextSize override, so the
      // gravity params built below are not replaced by the override's plain params.
      super.setTextSize(contentWidth, contentHight);
      mTextParams = new FrameLayout.LayoutParams(contentWidth, contentHight);
      // In a left-to-right layout START puts the view top-left; in a right-to-left layout it goes
      // top-right.
      mTextParams.gravity = Gravity.START | Gravity.TOP;
      mTextView.setLayoutParams(mTextParams);
   }

   public void setRightTextSize(int contentWidth, int contentHight) {
      super.setTextSize(contentWidth, contentHight);
      mTextParams = new FrameLayout.LayoutParams(contentWidth, contentHight);
      // The mirror of setLeftTextSize: top-right in a left-to-right layout.
      mTextParams.gravity = Gravity.END | Gravity.TOP;
      mTextView.setLayoutParams(mTextParams);
   }

   public void setBackgroundTextResource(int id) {
      if (mTextView != null) {
         mTextView.setBackgroundResource(id);
      }
   }

   public void setBackgroundTextColor(int color) {
      if (mTextView != null) {
         mTextView.setBackgroundColor(color);
      }
   }

   public void setBackgroundTextDrawable(Drawable drawable) {
      if (mTextView != null) {
         mTextView.setBackgroundDrawable(drawable);
      }
   }
   
   @Override
   public void clearAnimation() {
      super.clearAnimation();
      // Clearing this layout's animation does not clear an animation set on a child, so the text
      // view is cleared separately.
      if (mTextView != null) {
         mTextView.clearAnimation();
      }
   }

}

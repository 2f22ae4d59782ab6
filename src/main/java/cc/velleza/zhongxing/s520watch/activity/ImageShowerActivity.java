/*
 * Shows one image file, named by the launching Intent, in a ZoomImageView. onCreate reads the
 * animation geometry and image size extras, then decodes the file through loadNativeImage.
 * loadNativeImage sizes the decode so that a photo larger than the screen fits within 80% of it.
 * configAnimation builds a pair of mirrored zoom animations. When the expanding one ends, it
 * resizes and moves the view's layout params to match the animated frame.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.utils.ImageUtil;
import cc.velleza.zhongxing.s520watch.view.ZoomImageView;

public class ImageShowerActivity extends BaseActivity {
	private ZoomImageView imageView;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float scaleX;
	private float scaleY;

	private int imageWidth;
	private int imageHeight;

	private AnimationSet zoom_bigger;
	private AnimationSet zoom_smaller;

	private String imgUrl;
	private LinearLayout gallery;
	private boolean isRotate = false;

	/**
	 * Scale factors start at 1 (no scaling); onCreate then replaces them with the Intent extras,
	 * which default to 0 when absent.
	 */
	public ImageShowerActivity() {
		scaleX = 1;
		scaleY = 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show_dialog);

		Intent intent = getIntent();
		startX = intent.getFloatExtra("startX", 0);
		startY = intent.getFloatExtra("startY", 0);
		endX = intent.getFloatExtra("endX", 0);
		endY = intent.getFloatExtra("endY", 0);
		scaleX = intent.getFloatExtra("scaleX", 0);
		scaleY = intent.getFloatExtra("scaleY", 0);
		// The path arrives as a CharSequence extra and is cast to String; loadNativeImage reads it
		// both as its argument and through this field.
		imgUrl = (String) intent.getCharSequenceExtra("imgPath");
		Bitmap bmp = loadNativeImage(imgUrl);
		imageWidth = intent.getIntExtra("imagewidth", 0);
		imageHeight = intent.getIntExtra("imageheight", 0);
		imageView = (ZoomImageView) findViewById(R.id.image_show_zoomImage);
		imageView.setImageBitmap(bmp);
	}

	/**
	 * 加载原生相册图片
	 * */
	private Bitmap loadNativeImage(String path) {

		int photoWidth;
		int photoHeight;
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options oldOpty = new BitmapFactory.Options();
		oldOpty.inPreferredConfig = Bitmap.Config.ARGB_8888;
		oldOpty.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgUrl, oldOpty);
		photoWidth = oldOpty.outWidth;
		photoHeight = oldOpty.outHeight;

		// Target box: a side larger than the screen is capped at 80% of it, otherwise kept; e.g.
		// screen width 1080 and photo 3000 gives 864, photo 800 stays 800. Height uses >=, so a
		// photo exactly screen-tall is also capped.
		int screenWidth = getScreenPxWidth();
		int screenHeight = getScreenPxHeight();
		int rotateWidth = (photoWidth > screenWidth ? (int) (screenWidth * 0.8)
				: photoWidth);
		int rotateHeight = (photoHeight >= screenHeight ? (int) (screenHeight * 0.8)
				: photoHeight);

		// Flags only landscape photos that are also wider than the screen; a tall photo or one
		// that fits leaves isRotate false.
		if(photoWidth > screenWidth && photoWidth> photoHeight){
			isRotate = true;
		}
		
		return ImageUtil.readBitmapAutoSize(path, rotateWidth, rotateHeight);
	}

	/**
	 * Stores the geometry in fields and builds zoom_bigger (scale 1 to scale_x/scale_y, move 0 to
	 * endX/endY) and zoom_smaller as its exact reverse.
	 */
	private void configAnimation(float startX, float startY, float endX,
			float endY, float scale_x, float scale_y) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.scaleX = scale_x;
		this.scaleY = scale_y;
		// 大图展开动画
		zoom_bigger = new AnimationSet(true);
		// 大图收缩动画
		zoom_smaller = new AnimationSet(true);
		// The four-argument ScaleAnimation pivots at the view's top-left corner, so growth extends
		// right and down from startX/startY.
		ScaleAnimation zoomIn = new ScaleAnimation(1, scale_x, 1, scale_y);
		TranslateAnimation firstPosition = new TranslateAnimation(0, endX, 0,
				endY);
		zoom_bigger.addAnimation(zoomIn);
		zoom_bigger.addAnimation(firstPosition);
		ScaleAnimation zoomOut = new ScaleAnimation(scale_x, 1, scale_y, 1);
		TranslateAnimation secondPosition = new TranslateAnimation(endX, 0,
				endY, 0);
		zoom_smaller.addAnimation(zoomOut);
		zoom_smaller.addAnimation(secondPosition);

		// fillAfter keeps the final transform once the animation stops, so the view does not snap
		// back before onAnimationEnd fixes its layout.
		zoom_bigger.setFillAfter(true);
		zoom_smaller.setFillAfter(true);
		zoom_bigger.setDuration(600);
		zoom_bigger.setDuration(600);
		zoom_bigger.setInterpolator(new LinearInterpolator());
		zoom_smaller.setInterpolator(new LinearInterpolator());
		zoom_bigger.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The cast assumes the view sits in a LinearLayout; any other parent gives a
				// ClassCastException here.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				// 修正布局参数
				params.width *= scale_x;
				// Turns the animated transform into real layout; e.g. width 200 with scale_x 2
				// becomes 400, and startX 100 plus endX 50 gives leftMargin 150.
				params.height *= scale_y;
				params.leftMargin = (int) (endX + startX);
				params.topMargin = (int) (startY + endY);
				imageView.setLayoutParams(params);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void registerListeners() {

	}

}

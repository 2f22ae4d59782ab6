/*
 * Renders a list of chat message entries (image, text with an optional location link, or voice) as
 * children of one FrameLayout, keeping one child per position key in viewStore. setText builds
 * each child from its map entry and calls sendMesage, which uploads messages waiting to be sent.
 * During the upload a percentage overlay is shown through initProgress and updateProgress, and
 * loadFial swaps it for a failure image. Image taps compute a start point and scale and open
 * ImageShowerActivity. Voice taps play a local or downloaded .amr file through one MediaPlayer
 * whose listeners drive the button animation. The fields message, position, fromSerialnumber,
 * voiceUrl and mAnimationDrawable are overwritten for each entry, and callbacks read whatever the
 * last processed entry left there.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.BaseActivity;
import cc.velleza.zhongxing.s520watch.activity.ImageShowerActivity;
import cc.velleza.zhongxing.s520watch.config.GpsService;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ProgressRequestBody;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ConstomTextView extends FrameLayout {
	private float textSize;
	private int textColor;
	private RoundedImageView mCloneRoundedImageView;
	private String fromSerialnumber;
	private ImageView popmessage_listview_item_warn;
	private TextView progress;
	private MG_UserMsgM message;
	// 图片的最大宽度
	private static int maxWidth;
	/**
	 * Static, so it is shared by every instance and computed once from the first BaseActivity's
	 * screen: 40% of its height, with maxWidth at 60% of its width (a 1080 px wide screen gives
	 * maxWidth 648).
	 */
	private static int maxHeight;
	private String position;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private float[] scales;
	private View rootView;

	private Map<String, RoundedImageView> imageCache = new HashMap<String, RoundedImageView>();

	/**
	 * Maps each entry's position key to the child view added for it. setText uses it to skip
	 * entries already rendered, and setLayout and initAnimationConfig look up the current position
	 * here.
	 */
	private Map<String, View> viewStore = new HashMap<String, View>();

	private int[] location = new int[2];
	private DisplayMetrics metrics = new DisplayMetrics();
	private Context mContext;
	private int imagewidth;
	private int imageheight;
	private TypedArray mTypedArray;
	private TypedArray mTypedArray1;
	private ProgressWheel progressWheel;
	private AnimationDrawable mAnimationDrawable;
	private MediaPlayer mPlayer;
	/**
	 * Volatile because the voice download thread reads voiceUrl and writes canPlay while the UI
	 * thread may be replacing both.
	 */
	private volatile String voiceUrl;
	private String voicePath;
	private volatile boolean canPlay = false;
	private FrameLayout.LayoutParams params;
	NetHelper mNetHelper = NetHelper.getInstance();

	/**
	 * Together with the completion listener below, this ties the button animation to playback: it
	 * loops while the audio plays and stops at its end. The voice click handler uses isRunning()
	 * on the same drawable to decide between stopping and starting.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mAnimationDrawable != null) {
				mAnimationDrawable.setOneShot(false);
				mAnimationDrawable.start();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mAnimationDrawable != null) {
				mAnimationDrawable.setOneShot(true);
				mAnimationDrawable.stop();
			}
		}
	};

	public ProgressWheel getProgressWheel() {
		return progressWheel;
	}

	public ConstomTextView(Context context) {
		super(context);
	}

	/**
	 * The context must be a BaseActivity, or the cast throws ClassCastException. Attribute index 1
	 * of Common is read as text size (default 60 px) and index 0 as colour (default blue). Indices
	 * 1 and 0 of constomTextView give the image width and height (default 100 dp each). The
	 * one-argument constructor sets none of these, so mContext stays null there.
	 */
	public ConstomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		BaseActivity activity = ((BaseActivity) mContext);
		if (maxWidth == 0 || maxHeight == 0) {
			maxWidth = (int) (activity.getScreenPxWidth() * 0.6);
			maxHeight = (int) (activity.getScreenPxHeight() * 0.4);
		}
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.constomTextView);
		mTypedArray1 = context.obtainStyledAttributes(attrs, R.styleable.Common);
		textSize = mTypedArray1.getDimensionPixelSize(1, 60);
		textColor = mTypedArray1.getColor(0, Color.BLUE);
		imagewidth = mTypedArray.getDimensionPixelOffset(1, ScreenUtils.dip2px(context, 100));
		imageheight = mTypedArray.getDimensionPixelOffset(0, ScreenUtils.dip2px(context, 100));

		mTypedArray.recycle();
		mTypedArray1.recycle();
	}

	/**
	 * Adds the percentage overlay only for send state 1 and returns whether it did. sendMesage
	 * calls this before it moves the state to 2, because afterwards this check would fail.
	 */
	private boolean initProgress(MG_UserMsgM message) {
		// 1: waiting to be sent
		if (message.getSendState() == 1) {
			progress = new TextView(mContext);
			setLayout(progress);
			progress.setGravity(Gravity.CENTER);
			// textSize holds pixels, while TextView.setTextSize expects sp, so it is converted
			// back.
			progress.setTextSize(ScreenUtils.px2sp(mContext, textSize));
			progress.setTextColor(Color.WHITE);
			progress.setBackgroundResource(R.drawable.progress_roundcorner_shape);
			updateProgress(0);
			addView(progress);
			return true;
		}
		return false;
	}

	/**
	 * Gives v the laid-out size of the view stored for the current position, so the overlay covers
	 * exactly that child. With no stored view it falls back to this layout's measured size, which
	 * is 0 before the first measure pass.
	 */
	private void setLayout(final View v) {
		final View view = viewStore.get(position);

		if (view == null) {
			v.setLayoutParams(new LayoutParams(this.getMeasuredWidth(), this.getMeasuredHeight()));
			Log.w("setLayout()", "position=" + position + ",view=" + view);
		} else {
			int vw = view.getMeasuredWidth();

			int vh = view.getMeasuredHeight();
			int tw = this.getMeasuredWidth();
			int th = this.getHeight();

			// Uses getWidth/getHeight, which stay 0 until the stored view has been laid out.
			v.setLayoutParams(new LayoutParams(view.getWidth(), view.getHeight()));
		}
	}

	/**
	 * At exactly 100 the overlay is only hidden and stays attached. removeProgress is what
	 * detaches it.
	 */
	private void updateProgress(int curProgress) {
		if (progress != null) {
			Log.w("updateProgress()", "curProgress=" + curProgress + "%");
			progress.setText(curProgress + "%");
			if (curProgress == 100) {
				progress.setVisibility(GONE);
			}
		}
	}

	/**
	 * Start is the image view's window position. The end offsets move the scaled view so it is
	 * centred in rootView. For example, with root 1080x1920, a 300x300 view at (100,500) and scale
	 * 2: endX = (1080-600)/2-100 = 140 and endY = (1920-600)/2-500 = 160. rootView must be set
	 * first, as the click handler does.
	 */
	private void initAnimationConfig(String path) {
		RoundedImageView imageView = (RoundedImageView) viewStore.get(position);
		imageView.getLocationInWindow(location);
		startX = location[0];
		startY = location[1];

		scales = getScale(rootView.getWidth(), rootView.getHeight(), imageView.getWidth(), imageView.getHeight(), path);
		endX = (rootView.getWidth() - imageView.getWidth() * scales[0]) / 2 - startX;
		endY = (rootView.getHeight() - imageView.getHeight() * scales[1]) / 2 - startY;
	}

	/**
	 * Reads only the file's bounds, clamps the width to rootWidth-40 and the height to rootHeight,
	 * then averages the two ratios to the view size, with a floor of 1. For a 2000x1500 source,
	 * root 1080x1920 and a 300x300 view: width becomes 1040, the ratios are 3.47 and 5.0, and the
	 * scale is about 4.23. An undecodable file reports -1 bounds, which gives negative ratios and
	 * so a scale of 1.
	 */
	private float[] getScale(float rootWidth, float rootHeight, float imgViewWidth, float imgViewHeight, String path) {
		float scale = 0;
		float bottomScale = 0;

		// 先取得图片的原始宽高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = true;// 只取得图片大小，不取图片内容
		BitmapFactory.decodeFile(path, options);
		float srcWidth = options.outWidth;
		float srcHeight = options.outHeight;

		if (srcWidth >= rootWidth) {
			srcWidth = rootWidth - 40;
		}

		if (srcHeight >= rootHeight) {
			srcHeight = rootHeight;
		}

		scale = srcWidth / imgViewWidth;
		bottomScale = srcHeight / imgViewHeight;

		scale = (scale + bottomScale) / 2;
		if (scale < 1) {
			scale = 1.0f;
		}

		return new float[] { scale, scale };
	}

	/**
	 * Reuses an existing overlay by clearing its text and swapping in the failure background.
	 * Otherwise it creates one sized by setLayout. It also reveals the warning icon taken from the
	 * last entry.
	 */
	private void loadFial() {
		if (progress != null) {
			progress.setText("");
			progress.setBackgroundResource(R.drawable.load_fail);
		} else {
			progress = new TextView(mContext);
			setLayout(progress);
			progress.setBackgroundResource(R.drawable.load_fail);
			addView(progress);
		}
		if (popmessage_listview_item_warn != null) {
			popmessage_listview_item_warn.setVisibility(VISIBLE);
		}
	}

	private void removeProgress() {
		if (progress != null) {
			removeView(progress);
			progress = null;
		}
	}

	public void setProgressWheel(ProgressWheel progressWheel) {
		this.progressWheel = progressWheel;
	}

	/**
	 * Releases any earlier player before building a new one, so only one MediaPlayer exists per
	 * view. prepare() runs synchronously on the calling thread. Errors are only logged, which
	 * leaves the animation idle because onPrepared never fires.
	 */
	private void startPlaying(String path) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mOnPreparedListener);
		mPlayer.setOnCompletionListener(mOnCompletionListener);
		try {
			Log.w("startPlaying()", "播放的语音文件:" + path);
			Log.w("startPlaying()", "Meg:" + message.toString());
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e("startPlaying()", e.getMessage());
		}
	}

	public void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * True when at least one activity can handle the intent. The location link uses this to choose
	 * between a map app and the browser.
	 */
	private boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = mContext.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		return list.size() != 0;
	}

	/**
	 * The keys type, value, position, needToUpdateData and message must be present.
	 * needToUpdateData is unboxed, so a missing key throws NullPointerException. bitmapUtils is
	 * taken from this view's tag on the first call, so the caller must have stored a BitmapUtils
	 * there beforehand.
	 */
	public void setText(ArrayList<HashMap<String, Object>> data) {
		httpUtils = new HttpUtils();
		if (bitmapUtils == null) {
			bitmapUtils = (BitmapUtils) getTag();
		}

		for (Map<String, Object> map : data) {
			String type = (String) map.get("type");
			String value = (String) map.get("value");

			popmessage_listview_item_warn = (ImageView) map.get("popmessage_listview_item_warn");
			position = (String) map.get("position");
			boolean needToUpdateData = (Boolean) map.get("needToUpdateData");
			message = (MG_UserMsgM) map.get("message");
			fromSerialnumber = (String) map.get("fromSerialnumber");

			// Already rendered positions are skipped unless an update is requested. On update the
			// old child is removed first so the new one is not stacked over it.
			if (!viewStore.containsKey(position) || needToUpdateData) {
				View v = viewStore.get(position);
				if (v != null) {
					removeView(v);
				}
			} else {
				continue;
			}

			if (type.equals("image")) {

				final RoundedImageView imageView = new RoundedImageView(mContext);

				// 设置默认图片的大小。
				this.params = new FrameLayout.LayoutParams(imagewidth, imageheight);
				this.params.gravity = Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(this.params);
				this.addView(imageView);
				imageView.setCornerRadius(20);
				imageView.setBorderWidth(2);
				imageView.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.ic_launcher)));
				// Stays disabled until the bitmap loads, so taps are ignored until then. A failed
				// load keeps it disabled and shows the failure overlay.
				imageView.setEnabled(false);

				bitmapUtils.display(imageView, value, new DefaultBitmapLoadCallBack<RoundedImageView>() {
					@Override
					public void onLoadCompleted(RoundedImageView container, String uri, final Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom source) {
						super.onLoadCompleted(container, uri, bitmap, config, source);
						imageView.setEnabled(true);
						// Reads the message field at completion time, which is the message of the
						// last entry setText processed.
						sendMesage(message);
					}

					@Override
					public void onLoadFailed(RoundedImageView container, String uri, Drawable drawable) {
						imageView.setEnabled(false);
						loadFial();
					}
				});
				final String imgUrl = value;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The root view is fetched once and then reused for later taps.
						rootView = rootView == null ? ((BaseActivity) getContext()).getRootView() : rootView;

						// The disk-cache file supplies the original image size to getScale and is
						// passed to the viewer as imgPath.
						File cache = bitmapUtils.getBitmapFileFromDiskCache(imgUrl);
						String path = cache.getAbsolutePath();
						initAnimationConfig(path);
						Intent intent = new Intent(mContext, ImageShowerActivity.class);
						Drawable drawable = imageView.getDrawable();
						Bitmap bitmap = RoundedDrawable.drawableToBitmap(drawable);
						intent.putExtra("startX", startX);
						intent.putExtra("startY", startY);
						intent.putExtra("endX", endX);
						intent.putExtra("endY", endY);
						intent.putExtra("scaleX", scales[0]);
						intent.putExtra("scaleY", scales[1]);
						intent.putExtra("imagewidth", imageView.getWidth());
						intent.putExtra("imageheight", imageView.getHeight());
						intent.putExtra("imgPath", cache.getAbsolutePath());
						mContext.startActivity(intent);
						((BaseActivity) mContext).overridePendingTransition(R.anim.dialog_show, 0);
					}
				});
				viewStore.put(position, imageView);
			} else if (type.equals("text")) {

				SpannableStringBuilder spannableString = null;
				if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(message.OffsetLatlng)
						&& !TextUtils.isEmpty(message.Local_desc)
						&& (message.Local_desc.startsWith("http://") || message.Local_desc.startsWith("https://"))
						&& value.contains(message.Local_desc)) {
					final String localtionUrl = message.Local_desc;
					int start = value.indexOf(message.Local_desc);
					final String paramStr = message.OffsetLatlng;
					spannableString = new SpannableStringBuilder(value);
					spannableString.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							String title = message.From;
							// The label is the current device's name when the sender is the
							// current device, otherwise the raw From value.
							if (VellezaConfig.getCurDevice() != null
									&& message.From.equals(VellezaConfig.getCurDeviceSerialnumber())) {
								title = VellezaConfig.getCurDevice().DeviceName;
							}
							title = String.format(mContext.getString(R.string.device_location), title);
							// Builds a geo URI that queries OffsetLatlng with the label in
							// parentheses. When no activity resolves it, the plain Local_desc URL
							// is opened instead.
							Uri mapUri = Uri.parse(String.format("geo:0,0?q=%s(%s)", paramStr, title));
							final Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
							final boolean intentIsAvailable = isIntentAvailable(intent);
							if (!intentIsAvailable) {
								Intent intenht = new Intent("android.intent.action.VIEW",
										android.net.Uri.parse(localtionUrl));
								mContext.startActivity(intenht);
							} else {
								mContext.startActivity(intent);
							}
						}
					}, start, start + localtionUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				TextView tv = new TextView(mContext);
				LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(lParams);

				// Plain text is rendered as HTML with link handling off. The span path needs
				// LinkMovementMethod so the ClickableSpan receives taps.
				if (spannableString == null) {
					if (value == null) {
						value = "";
					}
					tv.setText(Html.fromHtml(value));
					tv.setMovementMethod(null);
					tv.setAutoLinkMask(0);
				} else {
					tv.setText(spannableString);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setAutoLinkMask(Linkify.WEB_URLS);
				}
				tv.setTextSize(ScreenUtils.px2sp(mContext, textSize));
				tv.setTextColor(textColor);
				this.addView(tv);
				// Text entries also pass through sendMesage, which acts only on states 1 and -1.
				sendMesage(message);
				viewStore.put(position, tv);
			} else if (type.equals("voice")) {
				String voiceMsgType = (String) map.get("align");
				ImageButton ib = new ImageButton(mContext);
				FrameLayout.LayoutParams imagelayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				imagelayoutParams.gravity = Gravity.CENTER;

				ib.setLayoutParams(imagelayoutParams);
				Integer deviceType = (Integer) map.get("deviceType");
				// The align value picks the animation side. Supported device types keep the
				// matching side, and others use the opposite one. Any other align value sets no
				// background.
				if ("right".equals(voiceMsgType)) {
					if (deviceType != null && VellezaConfig.SupportDeviceType.isSupportThisDeviceType(deviceType
							)) {
						ib.setBackgroundResource(R.drawable.anim_voice_right);
					} else {
						ib.setBackgroundResource(R.drawable.anim_voice_left);
					}
				} else if ("left".equals(voiceMsgType)) {
					if (deviceType != null && VellezaConfig.SupportDeviceType.isSupportThisDeviceType(deviceType
							)) {
						ib.setBackgroundResource(R.drawable.anim_voice_left);
					} else {
						ib.setBackgroundResource(R.drawable.anim_voice_right);
					}
				}
				this.addView(ib);
				sendMesage(message);
				// One field holds the animation, so the listeners and click handlers act on the
				// most recently built voice button's drawable.
				mAnimationDrawable = (AnimationDrawable) ib.getBackground();

				// Posted so the single pass of the animation runs after the button is attached.
				ib.post(new Runnable() {
					@Override
					public void run() {
						mAnimationDrawable.setOneShot(true);
						mAnimationDrawable.start();
					}
				});

				// A value starting with "/" is treated as a local file that can be played at once.
				// Otherwise the text between the first and second "=" names the cached file, e.g.
				// "...?f=abc" becomes RECORED_DIR + "abc.amr". A value with no "=" throws
				// ArrayIndexOutOfBoundsException.
				if (value.startsWith("/")) {
					voiceUrl = value;
					canPlay = true;
				} else {
					canPlay = false;
					File file = new File(VellezaConfig.RECORED_DIR);
					if (!file.exists()) {
						file.mkdirs();
					}
					voiceUrl = VellezaConfig.RECORED_DIR + value.split("=")[1];
					if (!voiceUrl.endsWith(".amr")) {
						voiceUrl = voiceUrl + ".amr";
					}
					File voiceFile = new File(voiceUrl);
					// The canonical path check refuses names such as "../x" that resolve outside
					// the recording folder. Such voices stay unplayable.
					if (!isInsideFolder(file, voiceFile)) {
						canPlay = false;
					} else if (!voiceFile.exists()) {
						final String sourceUrl = value;
						final String targetPath = voiceUrl;
						// The download runs off the UI thread. canPlay is set only if the file
						// arrived and voiceUrl still points at this target, because a later voice
						// entry may have replaced it in the meantime.
						new Thread(new Runnable() {
							public void run() {
								File f = downLoad(sourceUrl, targetPath);
								if (f != null && targetPath.equals(voiceUrl))
									canPlay = true;
							}
						}).start();
					} else {
						canPlay = true;
					}
				}
				ib.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicks do nothing until canPlay is set. A running animation is taken to
						// mean playback is in progress, so that click stops it.
						if (canPlay) {
							if (mAnimationDrawable.isRunning()) {
								stopPlaying();
								mAnimationDrawable.stop();
							} else {
								startPlaying(voiceUrl);
							}
						}
					}
				});
				viewStore.put(position, ib);

			}
		}

	}

	/**
	 * Splits a send into AsyncTask-like phases run by SendMessageThread. doInBackground only posts
	 * HAS_SENDED with false, so onPostExecute takes the failure branch.
	 */
	private class SendMessageTask {

		protected void onPreExecute() {
			initProgress(message);
			message.setSendState(2);
		}

		protected void doInBackground(final Handler handler) {
			final Thread curThread = Thread.currentThread();
			if (curThread.isInterrupted()) {
				return;
			}
			final Message msg = handler.obtainMessage();
			msg.obj = false;
			msg.what = HAS_SENDED;
			handler.sendMessage(msg);
		}

		protected void onProgressUpdate(Integer values) {
			if (values >= 0 && values <= 100) {
				updateProgress(values);
			}
		}

		/**
		 * Success sets state 3 and removes the overlay, while any other result sets -1 and shows
		 * the failure image. Either way the message is stored with To set to fromSerialnumber and
		 * a fresh random id.
		 */
		protected void onPostExecute(Boolean result) {
			Log.w("SendMessageTask", result != null && result ? "消息发送成功!" : "消息发送失败!");
			if (result != null && result) {
				message.setSendState(3);
				removeProgress();
			} else {
				message.setSendState(-1);
				loadFial();
			}

			DBManager manager = new DBManager(mContext, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
			message.setTo(fromSerialnumber);
			message.set_id(UUID.randomUUID().toString());
			manager.add(message);

		}

		public static final int ON_SENDING = 0xAA1;
		public static final int HAS_SENDED = 0xAA2;
	}

	/**
	 * The Handler is created in the constructor, so it binds to the constructing thread's Looper,
	 * and results are handled there. run() gives the worker its own Looper, posts the result
	 * through that handler, and then blocks in Looper.loop().
	 */
	private class SendMessageThread extends Thread {
		private SendMessageTask mSendMessageTask;
		private Activity ctx;

		public SendMessageThread(Activity ctx) {
			this.ctx = ctx;
			mSendMessageTask = new SendMessageTask();
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SendMessageTask.ON_SENDING:
						int curProgress = (Integer) msg.obj;
						mSendMessageTask.onProgressUpdate(curProgress);
						break;
					case SendMessageTask.HAS_SENDED:
						Boolean hasSended = (Boolean) msg.obj;
						mSendMessageTask.onPostExecute(hasSended);
						break;
					}
				}

			};

			mSendMessageTask.onPreExecute();

		}

		private Handler mHandler;

		@Override
		public void run() {
			Looper.prepare();
			mSendMessageTask.doInBackground(mHandler);
			Looper.loop();
		}
	}

	/**
	 * Only state 1 (upload) and -1 (show failure) do anything. States 2 and 3 leave the view as
	 * built.
	 */
	private void sendMesage(final MG_UserMsgM message) {
		int sendState = message.getSendState();
		// 1: waiting to be sent, 2: sending, 3: sent, -1: failed
		switch (sendState) {
		case 1:
			HashMap<String, RequestBody> params = new HashMap<String, RequestBody>();
			File file = new File(message.Url);
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
			ProgressRequestBody mainBody = new ProgressRequestBody(requestBody,
					new ProgressRequestBody.UploadProgressListener() {
						@Override
						public void onProgress(final long uploaded, final long total) {
							try {
								// The product is computed in long before the cast, so large files
								// don't overflow int. For example, 2048 of 8192 bytes gives 25. A
								// total of 0 throws ArithmeticException, which the catch absorbs.
								// The update is posted so it runs on the UI thread.
								final int p = (int) ((100 * uploaded) / total);
								ConstomTextView.this.post(new Runnable() {
									@Override
									public void run() {
										if (p >= 0 && p <= 100) {
											updateProgress(p);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// The key contains quote characters. When it is placed inside a quoted part name, it
			// extends the header so the file part also carries filename voice.amr.
			params.put("filename\"; filename=\"" + "voice" + ".amr", mainBody);

			MediaType MEDIA_TYPE_PLAN = MediaType.parse("text/plan;charset=UTF-8");

			params.put("Context\";", RequestBody.create(MEDIA_TYPE_PLAN, message.getContext() == null ? ""
					: message.getContext()));
			params.put("IsTODevice\";", RequestBody.create(MEDIA_TYPE_PLAN, message.getIsTODevice() == null ? ""
					: message.getIsTODevice()));
			params.put("MsgType\";", RequestBody.create(MEDIA_TYPE_PLAN, String.valueOf(message.getMsgType())));
			params.put("To\";", RequestBody.create(MEDIA_TYPE_PLAN, message.getTo() == null ? "" : message.getTo()));
			params.put("ImageIndex\";", RequestBody.create(MEDIA_TYPE_PLAN, ""));
			params.put("Desc\";", RequestBody.create(MEDIA_TYPE_PLAN, message.getDesc() == null ? "" : message
					.getDesc()));
			// Success requires httpCode 200 and State "ok" in the body. Any other body, a null
			// body or a parse error goes through onFailure, so the message is stored in both
			// outcomes.
			mNetHelper.uploadFile("PushMessage.ashx", false, GpsService.class, params,
					new HttpCallback<JsonObject>() {

						@Override
						public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
							JsonObject result = response.body();
							try {
								int code = result.getAsJsonPrimitive("httpCode").getAsInt();
								if (code == 200 && "ok".equals(result.getAsJsonPrimitive("State").getAsString())) {
									message.setSendState(3);
									removeProgress();
									saveMessage();
									Log.w("sendMesage()", "消息发送成功!");
								} else {
									this.onFailure(call, null);
								}

							} catch (Exception e) {
								this.onFailure(call, e);
							}
						}

						// Creates a new DBManager on each call. It reads fromSerialnumber at call
						// time and assigns a new random id, so every save inserts a new record.
						private void saveMessage() {
							DBManager manager = new DBManager(mContext, DataBaseHelper.dataBaseName, null,
									DataBaseHelper.VERSION, 1);
							message.setTo(fromSerialnumber);
							message.set_id(UUID.randomUUID().toString());
							manager.add(message);
						}

						@Override
						public void onFailure(Call call, Throwable t) {
							if (t != null) {
								Log.e("sendMesage()", t.toString());
							}
							Log.w("sendMesage()", "消息发送失败!");
							message.setSendState(-1);
							// Posted so the overlay change runs on the UI thread whatever thread
							// delivers the callback.
							ConstomTextView.this.post(new Runnable() {
								@Override
								public void run() {
									loadFial();
								}
							});
							saveMessage();
						}
					});
			// Must run before the state becomes 2, because initProgress adds the overlay only in
			// state 1.
			initProgress(message);
			message.setSendState(2);
			break;
		case -1:
			loadFial();
			break;
		}
	}

	/**
	 * Downloads into a ".tmp" sibling and renames it only after the whole body is written, so the
	 * final path, whose existence marks a voice as ready, never holds a partial file. It returns
	 * the file only for HTTP 200 and a successful rename, otherwise null. The buffer is
	 * available()+1024 bytes, so at least 1024. Only a 5 s connect timeout is set.
	 */
	public File downLoad(String mp3Url, String filePath) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream fos = null;
		File tmpFile = new File(filePath + ".tmp");
		try {
			URL url = new URL(mp3Url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			int code = conn.getResponseCode();
			if (code == 200) {
				in = conn.getInputStream();
				int length = in.available();
				File file = new File(filePath);
				fos = new FileOutputStream(tmpFile);

				byte[] buffer = new byte[length + 1024];
				int len = 0;

				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					Thread.sleep(20);
				}
				fos.flush();
				fos.close();
				in.close();
				// After a successful rename the .tmp file no longer exists, so the delete in
				// finally removes only leftovers from failed attempts.
				if (tmpFile.renameTo(file)) {
					return file;
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
			tmpFile.delete();
		}
		return null;
	}

	/**
	 * Does nothing for null, and swallows any IOException from close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator keeps a folder "/rec" from matching "/recordings/x". Any IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File folder, File target) {
		try {
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void reLoadImage(String name, String url) {

	}

}

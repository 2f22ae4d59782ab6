/*
 * Records push-to-talk voice messages and lists a conversation's voice messages from the local
 * database. onCreate finds views, wires listeners, converts volume-bar sizes and loads data before
 * attaching the list adapter. Holding the record button starts a RecordUtil on a fresh file and a
 * background ticker that every 200 ms posts elapsed time and amplitude to mRecordHandler.
 * Releasing the button, or reaching MAX_TIME, stops the recorder and hands a new message to
 * send(), which appends it to the adapter. prepareData picks which conversation to show from the
 * launching intent, and onNewIntent reruns it with the new intent.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.RecordUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ConstomTextView;
import cc.velleza.zhongxing.s520watch.view.RoundedDrawable;

import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Members used here but not declared here, such as logger, context, showToast, mApiExcutor,
 * mStatusBarColor and mAlpha, are inherited through BaseActivity.
 */
public class VoiceActivity extends BaseActivity {
	
	private static final String PATH = VellezaConfig.RECORED_DIR;
	/**
	 * Recording state machine: RECORD_NO is idle, RECORD_ING lasts from press until stop, and
	 * RECORD_ED follows a stop; a too-short take drops back to RECORD_NO.
	 */
	private static final int RECORD_NO = 0; 
	private static final int RECORD_ING = 1;
	private static final int RECORD_ED = 2;
	/**
	 * Seconds, compared with mRecord_Time, which grows by 0.2 per 200 ms tick, so recording stops
	 * by itself after about 25 ticks.
	 */
	private static final int MAX_TIME = 5;
	/**
	 * A take is discarded when mRecord_Time is at or below this value, e.g. a release after 4
	 * ticks (0.8 s).
	 */
	private static final int MIN_TIME = 1; 
	/**
	 * Pixel height of one volume-bar step (4.5dp); mMAXVolume (65dp) is used above the top band.
	 * At density 2.0 these are 9 px and 130 px.
	 */
	private int mMINVolume;
	private int mMAXVolume;
	private Button mRecord;
	private int mRecord_State = RECORD_NO;
	private String mRecordPath;
	private boolean mPlayState;
	/**
	 * Elapsed seconds, written by the ticker thread and read on the UI thread by mRecordHandler
	 * and the release handler.
	 */
	private float mRecord_Time;
	private double mRecord_Volume;
	private MediaPlayer mMediaPlayer;
	private int mPlayCurrentPosition;
	private RelativeLayout mRecordLayout;
	private ImageView mRecordVolume;
	private ImageView mRecordLight_1;
	private ImageView mRecordLight_2;
	private ImageView mRecordLight_3;
	private TextView mRecordTime;
	private Animation mRecordLight_1_Animation;
	private Animation mRecordLight_2_Animation;
	private Animation mRecordLight_3_Animation;
	private LinearLayout mParent;
	private RecordUtil mRecordUtil;
	private ProgressBar mRecordProgressBar;
	private String fromSerialnumber;
	/**
	 * Copied into every row's data map; set true when a message is added or a real-time update
	 * arrives, and reset to false at the start of prepareData.
	 */
	private boolean needToUpdateData = false;
	private String msgType;
	/**
	 * send() refuses to add a message while this is null, so a conversation must first be set up
	 * by prepareData.
	 */
	private String send_msg_from = null;//消息发送者串号
	private ImageButton imageButton_return;
	private VoiceMessageAdapter mVoiceMessageAdapter;
	private ListView voice_listview;
	private List<MG_UserMsgM> data;
	/**
	 * Every voice view the adapter has bound, kept without duplicates; prepareData clears it when
	 * it reloads the conversation.
	 */
	private List<ConstomTextView> mConstomTextViewList = new ArrayList<ConstomTextView>();
	/**
	 * Prefix for message URLs that are neither http links nor absolute paths; getView appends the
	 * bare file name after "FileName=".
	 */
	private String sendvoiceurl = VellezaConfig.getVariableDOMAIN() 
		+ "/Tools/SHX520Dow.ashx?FileName=";
	@Override
	protected void setStatusBar() {
		mStatusBarColor = getResources().getColor(R.color.tab_bg);
		StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
	}
	
	//去掉标题栏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_activity);
		findViewById();
		setListener();
		init();
		// Runs before the adapter exists, so the local-message path only assigns data, which the
		// adapter built next wraps; if data is still null, getCount reports zero.
		prepareData();
		mVoiceMessageAdapter = new VoiceMessageAdapter(this,data);
		voice_listview.setAdapter(mVoiceMessageAdapter);
		
	}
	
	//接收到新消息
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);	
			logger.info("PopMessageActivity  onNewIntent()调用");
			// Replaces the stored intent so that prepareData, which reads getIntent(), sees the
			// new extras instead of those that first launched the activity.
			setIntent(intent);
			logger.w("onNewIntent()", "prepareData()调用，准备要显示的数据!");
			prepareData();
		}
		@Override
		protected void initViews() {
			
		}
		@Override
		protected void registerListeners() {
			
		}
	
	
	private void findViewById()
	{
		imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
		voice_listview =(ListView)findViewById(R.id.voice_listview);
		mParent = (LinearLayout) findViewById(R.id.voice_parent);
		mRecord = (Button) findViewById(R.id.voice_record_btn);
		mRecordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		mRecordVolume = (ImageView) findViewById(R.id.voice_recording_volume);
		mRecordLight_1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		mRecordTime = (TextView) findViewById(R.id.voice_record_time);
		mRecordProgressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
		
	}
	
	private void setListener()
	{
		
		// Returns false so the button still gets the event for its own handling.
		mRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Ignores a second press while a take is in progress, so only one recorder
						// and one ticker run at a time.
						if (mRecord_State != RECORD_ING) {
							//语音话筒出来 红色录制灯闪动显示
							mRecordLayout.setVisibility(View.VISIBLE);
							startRecordLightAnimation();
							mRecord_State = RECORD_ING;
								// Each take writes to a new random .amr file under PATH; this path
								// later becomes the message URL.
								mRecordPath = PATH + UUID.randomUUID().toString() + ".amr";
								//开始录音 并获取音量
								mRecordUtil = new RecordUtil(mRecordPath);
								try {
									mRecordUtil.start();
								} catch (Exception e) {
									e.printStackTrace();
									mRecord_State = RECORD_NO;
									mRecordLayout.setVisibility(View.GONE);
									stopRecordLightAnimation();
									break;
								}
								// The ticker captures its own recorder and quits once mRecordUtil
								// points to a newer one, so a stale thread cannot keep driving the
								// UI.
								final RecordUtil recorder = mRecordUtil;
								new Thread(new Runnable() {						
									@Override
									public void run() {
										mRecord_Time = 0;
										while (mRecord_State == RECORD_ING && mRecordUtil == recorder) {
											// Once MAX_TIME is reached, the loop keeps posting
											// message 0 without sleeping until the UI thread moves
											// the state off RECORD_ING; the handler's state check
											// makes the repeats harmless.
											if (mRecord_Time >= MAX_TIME) {
												mRecordHandler.sendEmptyMessage(0);
											} else {
												try {
													Thread.sleep(200);
													if (mRecordUtil != recorder) {
														break;
													}
													// Advances by the same 0.2 s as the sleep, so 10
													// ticks give about 2 seconds.
													mRecord_Time += 0.2;
													if (mRecord_State == RECORD_ING) {
														// Samples amplitude only while still recording, so
														// no volume update follows a release.
														mRecord_Volume = mRecordUtil.getAmplitude();
													    mRecordHandler.sendEmptyMessage(1);
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}).start();
						}
						break;
					case MotionEvent.ACTION_UP:
						mRecordLayout.setVisibility(View.GONE);
						if (mRecord_State == RECORD_ING) {
							stopRecordLightAnimation();
							mRecord_State = RECORD_ED;
							try {
								// mRecord_Volume is reset only if stop succeeds; on failure the
								// state still stays RECORD_ED.
								mRecordUtil.stop();
								mRecord_Volume = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Example: 0.8 s is discarded and the overlay counters, progress and
							// volume bar are zeroed; 2 s goes on to send().
							if (mRecord_Time <= MIN_TIME) {
								Toast.makeText(VoiceActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
								mRecord_State = RECORD_NO;
								mRecord_Time = 0;
								mRecordTime.setText(0 + "″");
								mRecordProgressBar.setProgress(0);
								ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
								params.height = 0;
								mRecordVolume.setLayoutParams(params);
							} else {
								// Outgoing voice message: the Desc marker is the same value the
								// local-message path filters on, and the URL is the local
								// recording path; send() fills in sender, receiver and time.
								MG_UserMsgM sysmsg= new MG_UserMsgM();				
								sysmsg.setIIsSender(true);	
								sysmsg.setMsgType(5);
								sysmsg.setDesc("[SHX520_434B_Voice]");
								sysmsg.setUrl(mRecordPath);
								sysmsg.setIsTODevice("true");
								send(sysmsg);
							}
						}
						break;
					default:
						break;
					}
				return false;
			}
		});
		imageButton_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		
	
	}
	/**
	 * 初始化
	 */
	private void init()
	{	
		// Converts the dp sizes to pixels for this screen once, before any recording uses them in
		// mRecordHandler.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
				, 4.5f, getResources().getDisplayMetrics());
		mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
				, 65, getResources().getDisplayMetrics());
	}

	/**
	 * 多个录音灯动画的Handler
	 */
	Handler mRecordLightHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Codes 0, 1 and 2 each start one of the three blinking lights, but only while still
			// recording, so delayed messages that arrive after a release do nothing; code 3 stops
			// all of them.
			switch (msg.what) {
			case 0:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_1.setVisibility(View.VISIBLE);
					mRecordLight_1_Animation = AnimationUtils.loadAnimation(VoiceActivity.this
							, R.anim.voice_anim);
					mRecordLight_1.setAnimation(mRecordLight_1_Animation);
					mRecordLight_1_Animation.startNow();
				}
				break;
			case 1:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_2.setVisibility(View.VISIBLE);
					mRecordLight_2_Animation = AnimationUtils.loadAnimation(VoiceActivity.this
							, R.anim.voice_anim);
					mRecordLight_2.setAnimation(mRecordLight_2_Animation);
					mRecordLight_2_Animation.startNow();
				}
				break;
			case 2:
				if (mRecord_State == RECORD_ING) {
					mRecordLight_3.setVisibility(View.VISIBLE);
					mRecordLight_3_Animation = AnimationUtils.loadAnimation(VoiceActivity.this
							, R.anim.voice_anim);
					mRecordLight_3.setAnimation(mRecordLight_3_Animation);
					mRecordLight_3_Animation.startNow();
				}
				break;
			case 3:
				// Each animation field stays null until its light has started once, so a stop soon
				// after a press only clears the lights that were shown.
				if (mRecordLight_1_Animation != null) {
					mRecordLight_1.clearAnimation();
					mRecordLight_1_Animation.cancel();
					mRecordLight_1.setVisibility(View.GONE);
				}
				if (mRecordLight_2_Animation != null) {
					mRecordLight_2.clearAnimation();
					mRecordLight_2_Animation.cancel();
					mRecordLight_2.setVisibility(View.GONE);
				}
				if (mRecordLight_3_Animation != null) {
					mRecordLight_3.clearAnimation();
					mRecordLight_3_Animation.cancel();
					mRecordLight_3.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 录音计时及音量显示的Handler
	 */
	Handler mRecordHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Runs on the UI thread and receives messages from the ticker thread.
			switch (msg.what) {
			// Auto-stop at MAX_TIME: the same steps as a release, but with no minimum-time check
			// because the take is already long enough; repeat messages fail the state check.
			case 0:
				mRecordLayout.setVisibility(View.GONE);
				if (mRecord_State == RECORD_ING) {
					stopRecordLightAnimation();
					mRecord_State = RECORD_ED;
					try {
						mRecordUtil.stop();
						mRecord_Volume = 0;
					} catch (IOException e) {
						e.printStackTrace();
					}
					MG_UserMsgM sysmsg= new MG_UserMsgM();				
					sysmsg.setIIsSender(true);	
					sysmsg.setMsgType(5);
					sysmsg.setDesc("[SHX520_434B_Voice]");
					sysmsg.setUrl(mRecordPath);
					sysmsg.setIsTODevice("true");
					send(sysmsg);
				}				
				break;
			case 1:		
					// Progress and label are cut to whole seconds, e.g. 2.6 s shows 2″.
					mRecordProgressBar.setProgress((int) mRecord_Time);//设置录音进度条
					mRecordTime.setText((int) mRecord_Time + "″");//设置录音播放文本时间
					ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
					// Maps amplitude to bar height in bands: under 200 gives 1 step, 1000 gives 4
					// steps (36 px at 9 px per step), and above 28000 gives mMAXVolume. A value
					// exactly on a band edge, such as 400, matches no branch and keeps the
					// previous height.
					if (mRecord_Volume < 200) {
						params.height = mMINVolume;
					} else if (mRecord_Volume > 200 && mRecord_Volume < 400) {
						params.height = mMINVolume * 2;
					} else if (mRecord_Volume > 400 && mRecord_Volume < 800) {
						params.height = mMINVolume * 3;
					} else if (mRecord_Volume > 800 && mRecord_Volume < 1600) {
						params.height = mMINVolume * 4;
					} else if (mRecord_Volume > 1600 && mRecord_Volume < 3200) {
						params.height = mMINVolume * 5;
					} else if (mRecord_Volume > 3200 && mRecord_Volume < 5000) {
						params.height = mMINVolume * 6;
					} else if (mRecord_Volume > 5000 && mRecord_Volume < 7000) {
						params.height = mMINVolume * 7;
					} else if (mRecord_Volume > 7000 && mRecord_Volume < 10000) {
						params.height = mMINVolume * 8;
					} else if (mRecord_Volume > 10000 && mRecord_Volume < 14000) {
						params.height = mMINVolume * 9;
					} else if (mRecord_Volume > 14000 && mRecord_Volume < 17000) {
						params.height = mMINVolume * 10;
					} else if (mRecord_Volume > 17000 && mRecord_Volume < 20000) {
						params.height = mMINVolume * 11;
					} else if (mRecord_Volume > 20000 && mRecord_Volume < 24000) {
						params.height = mMINVolume * 12;
					} else if (mRecord_Volume > 24000 && mRecord_Volume < 28000) {
						params.height = mMINVolume * 13;
					} else if (mRecord_Volume > 28000) {
						params.height = mMAXVolume;
					}
					mRecordVolume.setLayoutParams(params);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 开启录音灯动画
	 */
	private void startRecordLightAnimation() {
		// Staggers the lights at 0, 1 and 2 seconds.
		mRecordLightHandler.sendEmptyMessageDelayed(0, 00);
		mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
		mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);
	}

	/**
	 * 停止录音灯动画
	 */
	private void stopRecordLightAnimation() {
		mRecordLightHandler.sendEmptyMessage(3);
	}
	
	/*
	 *ListView数据源
	 */
	private class VoiceMessageAdapter extends BaseAdapter{
		
		/**
		 * Send-state codes; send() sets state 1 on new messages, which matches SEND_WAITING.
		 */
		public static final int SEND_FAILURE = 0;
		public static final int SEND_WAITING = 1;
		public static final int SEND_SUCCESS = 2;
		private List<MG_UserMsgM> list;
		private LayoutInflater layoutInflater;
		private Context ctx;
		Map<Integer, String> test = new HashMap<Integer, String>();
		private Map<String, RoundedDrawable> store = new HashMap<String, RoundedDrawable>();
		private int ScreenPxWidth;
		private int ScreenPxHeight;
		private int stateCode = -1;
		
		/**
		 * Two row layouts: type 1 for messages this user sent (right layout, green dot), type 0
		 * for received ones (left layout, gray dot).
		 */
		@Override
		public int getViewTypeCount() {
			
				return 2;
		}
		@Override
		public int getItemViewType(int position) {
			MG_UserMsgM p = list.get(position);
			if (p.getIIsSender())
				return 1;
			else
				return 0;
		}
		
		@Override
		public void notifyDataSetChanged() {
			
			super.notifyDataSetChanged();
		}	
		
		public VoiceMessageAdapter(Context ctx, List<MG_UserMsgM> list) {
			this.ctx = ctx;
			this.list = list;	
			this.layoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			// Handles a null list, which prepareData can leave when no conversation was loaded.
			return list == null ? 0 : list.size();
		}
	
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return Long.valueOf(position);
		}
		/**
		 * Keeps one inflated row per position for the adapter's lifetime, used instead of the
		 * convertView that ListView offers; setData keeps this cache, so a cached row can be
		 * rebound to a different message at the same position.
		 */
		private SparseArray<View> temp = new SparseArray<View>();

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			
			final MG_UserMsgM m = list.get(position);
			int type = getItemViewType(position);		
			logger.d("getView()", "position=" + position + " convertView=" + convertView);
	
				convertView = temp.get(position);
				// The tag under this key records whether the cached row uses the sender layout; if
				// the message at this position now needs the other layout, the row is inflated
				// again.
				if (convertView != null && !Boolean.valueOf(type == 1).equals(convertView.getTag(R.layout.activity_popmessage))) {
					convertView = null;
				}
				if (convertView == null) {
					switch (type) {
					case 0://对方
						convertView = layoutInflater.inflate(R.layout.listview_item_voice_left, parent, false);
						convertView.setTag(R.layout.activity_popmessage, false);
						break;
					case 1://我方
						convertView = layoutInflater.inflate(R.layout.listview_item_voice_right, parent, false);
						convertView.setTag(R.layout.activity_popmessage, true);
						break;
					default:
						break;
					}
					temp.put(position, convertView);
				}
				
			
				TextView time = (TextView) VoicePushActivity.ViewHolder.get(convertView,R.id.time);
				ConstomTextView voice = (ConstomTextView) VoicePushActivity.ViewHolder.get(convertView,R.id.voice);
				View dot = VoicePushActivity.ViewHolder.get(convertView,R.id.dot);
				switch (type) {
				case 0:
					dot.setBackgroundResource(R.drawable.shape_dot_gray);
					break;
				case 1:
					dot.setBackgroundResource(R.drawable.shape_dot_green);
					break;
				default:
					break;
				}
			
				// Registers each voice view only once, even though getView runs many times for the
				// same row.
				if (! mConstomTextViewList.contains(voice)) {
				mConstomTextViewList.add(voice);
			} 
			
					
				// The custom text view receives a one-element list whose map carries the message,
				// flags, alignment, position and the resolved audio location.
				ArrayList<HashMap<String, Object>> spanned = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> spannedMap = new HashMap<String, Object>();
				spannedMap.put("message", m);				
				spannedMap.put("popmessage_listview_item_warn", null);		
				spannedMap.put("needToUpdateData", needToUpdateData);
				spannedMap.put("fromSerialnumber", fromSerialnumber);
				spannedMap.put("type", "voice");				
				String source;
				spannedMap.put("align", type == 1 ? "left" : "right");
				// Location resolution: http URLs are used as they are, values starting with "/"
				// stay local paths, and any other name gets the download prefix, e.g. "a.amr"
				// becomes sendvoiceurl + "a.amr". An empty URL shows the permission toast and
				// passes the empty value on.
				String value = m.getUrl();
				
				
				source = m.getUrl();
				if (!TextUtils.isEmpty(source)) {
					if (source.startsWith("http://")) {
						if (source.contains("="))
							source = source.replace("=", "=");
						
						value = source;
					} else if (! source.startsWith("/")) {
						value = VoiceActivity.this.sendvoiceurl + source;
					}				
				}else{
					ToastUtil.show(VoiceActivity.this.context, "请开启录音权限");
				}
					
				spannedMap.put("value", value);	
				
				int deviceTypeId = VellezaConfig.getCurDevice().DeviceTypeID;
				// The device type goes into the map only for supported device types, so the view
				// may get no "deviceType" key.
				if (VellezaConfig.SupportDeviceType.isSupportThisDeviceType(deviceTypeId)) {
					spannedMap.put("deviceType", deviceTypeId);
				}
				
				logger.d("voice message:", value);
				spannedMap.put("position", String.valueOf(position));
				spanned.add(spannedMap);					
			
			
			voice.setTag(null);
			voice.setText(spanned);
			time.setText(DateUtil.format("yyyy-MM-dd HH:mm", m.getCreateTime()));
			time.setVisibility(View.VISIBLE);
			// Hides the timestamp when the previous message has the same sender and is at most 30
			// s older, e.g. 10:00:00 then 10:00:25 shows one time, while 10:00:40 shows both.
			if (position >= 1) {
				MG_UserMsgM prevMsg = list.get(position - 1);
				if (prevMsg.getFrom().equals(m.getFrom())) {
					long interval = m.getCreateTime().getTime()
							- prevMsg.getCreateTime().getTime();
					if (interval <= 30000) {
						time.setVisibility(View.GONE);
					}
				}
			}
			
			return convertView;
		}
		
		/**
		 * Always appends to the end; pos does not change where the item goes. It also sets
		 * needToUpdateData for rows bound afterwards.
		 */
		public void addItem(MG_UserMsgM item, int pos) {
			needToUpdateData = true;
			list.add(item);
			notifyDataSetChanged();
		}
		
		public void addItems(List<MG_UserMsgM> itemlist) {
			list.addAll(itemlist);
			notifyDataSetChanged();
		}
		
		private boolean selectItemView(int position) 
		{
			MG_UserMsgM item = list.get(position);
			if (item.getFrom().equals(send_msg_from))
			{
				return true;
			}
			else 
			{
				return false;
			}
		}
		
		/**
		 * Swaps the backing list without refreshing; callers follow it with notifyDataSetChanged.
		 */
		public void setData(List<MG_UserMsgM> data)
		{
			this.list = data;
		}
	}
	/**
	 * 准备要显示的数据
	 */
	private void prepareData()
	{
		// Chooses one of three sources: a local-message flag, a message from a notification tap,
		// or a real-time update to the conversation already open.
		needToUpdateData = false;
		logger.w("prepareData()", "prepareData() 进来了!!!");
		VellezaUser curUser = VellezaConfig.getCurUser();				
		if(curUser == null){
			finish();
			return ;
		}
		String to = curUser.LoginName;
		final String userId = curUser.LoginName;
		Intent intent = getIntent();
		boolean isLocalMessage = intent.getBooleanExtra("isLocalMessage", false);
		// Local mode opens the conversation with the current device and loads its 50 newest voice
		// messages, oldest first.
		if(isLocalMessage)	//本地消息
		{
			msgType = "[SHX520_434B_Voice]";
			fromSerialnumber = VellezaConfig.getCurDeviceSerialnumber();
			send_msg_from = fromSerialnumber;
			data = queryDeviceMessage(to,fromSerialnumber,userId,msgType,0,50);
			if (mVoiceMessageAdapter != null) {
				mVoiceMessageAdapter.setData(data);
				mVoiceMessageAdapter.notifyDataSetChanged();
			}
			if(data != null && data.size() != 0)
			{
				String message = data.get(0).getDesc();
				markMessageHasRead(data);
				mConstomTextViewList.clear();
			}
			logger.w("prepareData()", "prepareData() 调用完毕!!!");
			return ;
		}
		
		MG_UserMsgM msg = (MG_UserMsgM) intent.getSerializableExtra("NotificationBarPopMessage");
		// do/while(false) lets the checks below break straight to the closing log line.
		do {		
			//如果消息不为空	
			if(msg != null){
				//判断这条消息是不是发给本用户的
				if (! to.equals(msg.getTo())) {
					showToast(false, R.string.tips_invalid_messge);
					finish();
					return;
				}
				msgType = (String)intent.getSerializableExtra("type");
				String deviceId = msg.getDesc();
				logger.info("通知栏点击:" + msg);
				fromSerialnumber = msg.getFrom();
				send_msg_from = fromSerialnumber;
				data = queryDeviceMessage(msg.getTo(),fromSerialnumber,userId,msgType,0,50);
				mConstomTextViewList.clear();
				if (mVoiceMessageAdapter == null)
		        {
					mVoiceMessageAdapter = new VoiceMessageAdapter(this, data);
				    voice_listview.setAdapter(mVoiceMessageAdapter);
				} else {
					mVoiceMessageAdapter.setData(data);
					mVoiceMessageAdapter.notifyDataSetChanged();
				}
				markMessageHasRead(data);
				return;
			}
			//实时更新的消息
			msg = (MG_UserMsgM) intent.getSerializableExtra("RealTimeUpdatePopMessage");					
			if(mVoiceMessageAdapter == null || msg == null || TextUtils.isEmpty(send_msg_from))
				break;
			if (! to.equals(msg.getTo())) {
				logger.w("prepareData()",  getResources().getString(R.string.tips_invalid_messge));
				return;
			}
				
				//判断消息的类型是本消息的类型				
				if(!(msg.getDesc()!= null && msg.getDesc().equals(msgType)) && !msgType.equals(msg.getMsgType())){
					logger.w("prepareData()", "实时消息与当前消息类型不一致!");
					break ;
				}
				//判断消息的来源是本消息的来源
				if(!fromSerialnumber.equals(msg.getFrom()) ){
					break ;
				}
				
				needToUpdateData = true;		
				String from = msg.getFrom();
				boolean refreshListView = false;
				try {
					// The from/to arguments are in the opposite order to the other calls, but the
					// query matches both directions, so it returns the same conversation. If the
					// query throws, data keeps its previous list.
					data = queryDeviceMessage(from,msg.getTo(),userId,msgType,0,50);
				} catch (Exception e) {
					logger.error("dataBaseError:" + e.getMessage());
				}
				
					mConstomTextViewList.clear();
					if (mVoiceMessageAdapter == null) {
						mVoiceMessageAdapter = new VoiceMessageAdapter(this, data);
						voice_listview.setAdapter(mVoiceMessageAdapter);
					} else {
						mVoiceMessageAdapter.setData(data);
						mVoiceMessageAdapter.notifyDataSetChanged();
					}
					refreshListView = true;
				
				//标记消息已读
				if(refreshListView)
					markMessageHasRead(data);
			
		} while(false);
		logger.w("prepareData()", "prepareData() 调用完毕!!!");
	}
	
	/**
	 * 发送消息
	 * @param message
	 */
	private void send(MG_UserMsgM message) {
		// Sender and user id come from the logged-in account; the receiver is the device serial
		// set by prepareData.
		VellezaUser curUser = VellezaConfig.getCurUser();
		message.setFrom(curUser.LoginName);
		message.setTo(fromSerialnumber);//设备串号
		message.setUserId(curUser.LoginName);
		message.setSendState(1);
		message.setIIsSender(true);
		if(send_msg_from == null)
		{
			context.showToast(false, "数据发送失败!");
			logger.d("sendMessage", "消息接收者不存在!");
			return ;
		}
		//如果发送的消息时间比现有最后一条消息时间更早，则排在最后一条消息之后10秒
				long now = System.currentTimeMillis();
				long lastest = 0;
				if (mVoiceMessageAdapter.getCount() > 0) {
					MG_UserMsgM lastMsg = 
						(MG_UserMsgM)mVoiceMessageAdapter.getItem(mVoiceMessageAdapter.getCount() - 1);
					lastest = lastMsg.getCreateTime().getTime();
				}
				message.setCreateTime(new Date(now >= lastest ? now : lastest + 10000));
				
				// Id taken from the object's hash code; the new message is marked read and
				// appended to the adapter.
				message.set_id("" + message.hashCode());
				
				message.setIsRead(1);
					
				mVoiceMessageAdapter.addItem(message, 0);
	}
	
	private void saveMessage(MG_UserMsgM msg)
	{
		DBManager db = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		// Gives the stored message a fresh random id before adding it through DBManager.
		msg.set_id(UUID.randomUUID().toString());
		db.add(msg);
	}
	
	/**
	 * 批量标记已读消息
	 * @param itemlist
	 */
	private void markMessageHasRead(List<MG_UserMsgM> itemlist) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Passes the whole list under "markHasRead" to mApiExcutor with Api.markMessageHasRead.
		params.put("markHasRead", itemlist);
		mApiExcutor.excuteOnCurrentThread(Api.markMessageHasRead, null, params);
	}
	
	/**
	 * Loads messages exchanged in either direction between the two parties, filtered by Desc and
	 * owning user, newest first with the SQL-style limit "off,max" (0,50 gives the newest 50),
	 * then reverses them so the list reads oldest to newest.
	 */
	private List<MG_UserMsgM> queryDeviceMessage(String userName,String to,String fromUserId,String type,int off,int max)
	{
		DBManager db = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		List<MG_UserMsgM> queryRet = new ArrayList<MG_UserMsgM>();
		// Argument order matches the placeholders: both direction pairs, then Desc, then UserId.
		String args[] = new String[] {to,userName,userName,to,type,fromUserId};
		List<MG_UserMsgM> data = db.findByCondition(MG_UserMsgM.class, true, null,
				"((S520WATCH_From=? and S520WATCH_To=?) or (S520WATCH_From=? and S520WATCH_To=?))  and  S520WATCH_Desc=? and S520WATCH_UserId=?",
				args,null, null, "S520WATCH_CreateTime desc", (off + "," + max));//历史消息
		
		for (int i=data.size()-1; i>=0; i--)
		{
			queryRet.add(data.get(i));
		}
		return queryRet;
	}
}

/*
 * Shows a chat-style list of voice messages between the logged-in user and one device, and records
 * and sends a new voice message when the send button is long-pressed. prepareData reads the
 * launching intent to pick the device, loads up to 50 matching messages from the local database
 * oldest first, and feeds them to VoiceMessageAdapter. A long press stops any playback and plays a
 * start tip sound, and that tip's completion starts the AMR recorder. Releasing within five
 * seconds, or a six-second timer posted through mhandler, stops recording and plays an end tip.
 * The end tip's completion runs two chained view animations, and the end of the last one builds a
 * message holding the recorded file path and appends it to the list through send.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.utils.AmrAudioRecorder;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ConstomTextView;
import cc.velleza.zhongxing.s520watch.view.RoundedDrawable;

import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * onError only logs the recorder's codes and onInfo does nothing; recording itself goes through
 * AmrAudioRecorder.
 */
public class VoicePushActivity extends BaseActivity implements MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {

    private ImageButton imageButton_return;
    private ListView voice_listview;
    private VoiceMessageAdapter mVoiceMessageAdapter;
    private Button btn_send_voice;
    /**
     * Recipient check for send: it stays null until prepareData picks a device, and send refuses
     * to add a message while it is null; selectItemView also compares senders against it.
     */
    private String send_msg_from = null;
    /**
     * Serial number of the device in the conversation; it becomes the "to" of outgoing messages
     * and filters real-time updates.
     */
    private String fromSerialnumber;
    /**
     * Messages shown by the adapter, ordered oldest to newest as queryDeviceMessage returns them.
     */
    private List<MG_UserMsgM> data;
    private View voice_bg_view;
    /**
     * Frame animation taken from voice_bg_view's background in initViews, so that background must
     * be an AnimationDrawable or the cast there throws.
     */
    private AnimationDrawable anim_record_prepare;
    private AnimationDrawable anim_recording;
    private Animation anim_recored_end;
    private Animation anim_recored_recognizing;
    /**
     * Every voice view the adapter has bound, so stopPlaying can halt all playback; prepareData
     * clears it whenever it reloads the list.
     */
    private List<ConstomTextView> mConstomTextViewList = new ArrayList<ConstomTextView>();
    private boolean isRecordering = false;
    private AmrAudioRecorder mAmrAudioRecorder;
    private String voiceUrl;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private File file;
    /**
     * Three states: null until test has run, then true or false, and the value is also written to
     * config.
     */
    private Boolean hasGetRecordVoicePermissionAllow = null;
    private Handler mHandler = new Handler();//处理录音动画效果
    private String voiceurl = VellezaConfig.getVariableDOMAIN() + "/Tools/SHX520Dow.ashx?FileName=";
    /**
     * Description tag used both as a database filter and to accept or skip real-time messages.
     */
    private String msgType;
    /**
     * Set by the long-press listener so the touch listener reacts only to the ACTION_UP that ends
     * a long press.
     */
    boolean isLongClick = false;
    /**
     * Milliseconds from System.currentTimeMillis, compared against the five-second limit in
     * onTouch.
     */
    private long starttime;
    private long endtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_push);
        // initViews must run before registerListeners, because the listeners attach to the views
        // it looks up.
        initViews();// 初始化界面组件
        registerListeners();
        // 不支持这个类型的设备
        if (VellezaConfig.getCurDevice() != null
                && VellezaConfig.getCurDevice().getSupportDeviceType() == VellezaConfig.SupportDeviceType.S520Watch) {
            logger.w("onCreate()", getResources().getString(R.string.tips_invalid_messge));
            return;
        }
        // prepareData may call finish() when there is no logged-in user, but the adapter below is
        // still created.
        prepareData();
        // 显示数据
        mVoiceMessageAdapter = new VoiceMessageAdapter(this, data);
        // This replaces any adapter prepareData already set for a notification intent; getCount
        // treats a null list as empty.
        voice_listview.setAdapter(mVoiceMessageAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("PopMessageActivity  onNewIntent()调用");
        // prepareData reads getIntent, so the new intent must be stored first or the old extras
        // would be processed again.
        setIntent(intent);

        logger.w("onNewIntent()", "prepareData()调用，准备要显示的数据!");
        prepareData();

    }

    @Override
    protected void initViews() {
        imageButton_return = (ImageButton) findViewById(R.id.imageButton_titleBar_return);
        voice_listview = (ListView) findViewById(R.id.voice_listview);
        btn_send_voice = (Button) findViewById(R.id.btn_send_voice);
        voice_bg_view = (View) findViewById(R.id.voice_bg_view);
        // Both casts require the layout backgrounds to be AnimationDrawable instances.
        anim_record_prepare = (AnimationDrawable) voice_bg_view.getBackground();
        anim_recording = (AnimationDrawable) btn_send_voice.getBackground();
        anim_recored_end = new AlphaAnimation(1.0f, 0);
        // Spins 900 degrees, two and a half turns, around the view's centre in 300 ms.
        anim_recored_recognizing = new RotateAnimation(0, 900, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim_recored_end.setDuration(300);
        anim_recored_recognizing
                .setDuration(300);
        // Both animations share one listener, which tells them apart in onAnimationEnd to chain
        // recognizing, then end, then send.
        anim_recored_recognizing.setAnimationListener(mAnimationListener);
        anim_recored_end.setAnimationListener(mAnimationListener);
    }

    @Override
    protected void setStatusBar() {
        mStatusBarColor=getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }
    @Override
    protected void registerListeners() {
        imageButton_return.setOnClickListener(mOnClickListener);
        btn_send_voice.setOnLongClickListener(new View.OnLongClickListener() {
            /* 长按监听.录音 */
            @Override
            public boolean onLongClick(View view) {
                // Start of the press, used by the five-second check on release and carried in the
                // 0x456 message.
                starttime = System.currentTimeMillis();
                isLongClick = true;
                // Halts message playback and any tip sound so they do not overlap the new
                // recording.
                stopPlaying();
                stopPlayingVoiceTips();
                    // Drops any recorder still running so startRecording always creates a fresh
                    // one.
                    stopRecording();
                    anim_record_prepare.start();
                    // After 100 ms the prepare animation stops and the start tip plays; recording
                    // begins only in onCompletion when that tip ends.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            anim_record_prepare.stop();
                            startPlayVoiceTips("speech_record_start", R.raw.speech_record_start);
                        }
                    }, 100);
                // Message 0x456 makes mhandler schedule Maxrunningtime 6000 ms later, which caps
                // the recording length.
                Message msg = new Message();
                msg.what = 0x456;
                Bundle b = new Bundle();
                b.putLong("starttime", starttime);
                msg.setData(b);
                mhandler.sendMessage(msg);
                // Returning true consumes the long press so no click is delivered afterwards.
                return true;
            }
        });

        btn_send_voice.setOnTouchListener(new View.OnTouchListener() {
            /* 触屏监听。松开录音 */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Plain taps never set isLongClick, so they are ignored here.
                if (isLongClick) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        endtime = System.currentTimeMillis();
                        // Example: long press at 1000 ms and release at 4500 ms gives 3500, at
                        // most 5000, so recording stops 100 ms later and the timer is cancelled; a
                        // release after more than 5000 ms does nothing here and the 6000 ms timer
                        // ends the recording instead.
                        if (endtime - starttime <= 5000) {
                            //小于5秒
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecording();
                                    stopPlayingVoiceTips();
                                    startPlayVoiceTips("speech_record_end", R.raw.speech_record_end);
                                }
                            }, 100);
                            Message msg = new Message();
                            // Message 0x789 makes mhandler remove the pending Maxrunningtime
                            // callback.
                            msg.what = 0x789;
                            Bundle b = new Bundle();
                            b.putBoolean("isEnd", true);
                            msg.setData(b);
                            mhandler.sendMessage(msg);
                        }
                        // Reset on every release after a long press, so the next gesture needs a
                        // new long press.
                        isLongClick = false;
                    }
                }
                // Returning false leaves the event to the button, which keeps long-click detection
                // working.
                return false;
            }
        });
    }

    /**
     * Plays a raw resource by name and stores its resource id as the player's audio session id,
     * which is how onCompletion knows which tip ended.
     */
    private void startPlayVoiceTips(String type, int key) {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        // The session id carries the raw resource id for the switch in mOnCompletionListener.
        mPlayer.setAudioSessionId(key);
        try {
            // Builds an android.resource URI from the package name and the raw resource name.
            mPlayer.setDataSource(context, Uri.parse("android.resource://"
                    + VellezaConfig.APP_PACKAGE_NAME + "/raw/" + type));
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            logger.e("startPlaying()", e.getMessage());
        }
    }

    /**
     * Nulls the player after release, so it can be called again without touching a released
     * player.
     */
    public void stopPlayingVoiceTips() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending tip runnables and the Maxrunningtime timer so none run after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        stopPlayingVoiceTips();
        stopPlaying();//停止播放录音语音
        stopRecording();//停止录音
        super.onDestroy();
    }

    /**
     * Probes recording by comparing the file length twice, 200 ms apart, one second after being
     * posted; the sleep runs on the thread that handles the view's posted runnables, the UI
     * thread.
     */
    private void test() {
        btn_send_voice.postDelayed(new Runnable() {
            @Override
            public void run() {
                long length1 = file.length();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    long length2 = file.length();
                    // Examples: 4096 then 4096 marks permission as granted; 0, or 4096 then 8192,
                    // marks it denied; a shrinking non-zero length matches neither branch and
                    // leaves the flag unchanged.
                    if (length1 == length2 && length2 > 0) {
                        hasGetRecordVoicePermissionAllow = true;
                        isRecordering = true;
                        logger.w("test()", "获取到录音权限，开始录音...");
                        mOnClickListener.onClick(btn_send_voice);
                    } else if (length2 == 0 || length2 > length1) {
                        hasGetRecordVoicePermissionAllow = false;
                        isRecordering = false;
                    }
                    logger.w("test()", "hasGetRecordVoicePermissionAllow=" + hasGetRecordVoicePermissionAllow);
                    // Makes the probe file read-only for its owner and then deletes it.
                    file.setWritable(false, true);
                    file.delete();
                    // Persists the result under the same key name in the app config.
                    VellezaConfig.putInConfig(context, "hasGetRecordVoicePermissionAllow",
                            hasGetRecordVoicePermissionAllow);
                }
            }
        }, 1000);

    }

    /**
     * Stops playback in every voice view the adapter has bound; null entries are skipped.
     */
    private void stopPlaying() {
        for (ConstomTextView constomTextView : mConstomTextViewList) {
            if (constomTextView != null) {
                constomTextView.stopPlaying();
            }
        }
    }

    /**
     * Clears the flag and drops the recorder so the next startRecording creates a new instance.
     */
    private void stopRecording() {
        isRecordering = false;
        if (mAmrAudioRecorder != null) {
            mAmrAudioRecorder.stop();
            mAmrAudioRecorder = null;
        }
    }

    private void startRecording() {
        isRecordering = true;
        // Each recording gets a unique .amr path; send later copies voiceUrl into the outgoing
        // message.
        voiceUrl = VellezaConfig.RECORED_DIR + UUID.randomUUID().toString() + ".amr";
        // mhandler goes to the recorder as well; code 4 on that handler shows a recording-error
        // toast.
        mAmrAudioRecorder = new AmrAudioRecorder(
                MediaRecorder.AudioSource.MIC,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                voiceUrl,mhandler);
        mAmrAudioRecorder.prepare();
        mAmrAudioRecorder.start();
    }

    /**
     * Same stop steps as a release within five seconds, run when the six-second cap expires.
     */
    public class Maxrunningtime implements Runnable {

        @Override
        public void run() {
            stopRecording();
            stopPlayingVoiceTips();
            startPlayVoiceTips("speech_record_end", R.raw.speech_record_end);
        }
    }

    /**
     * Dispatches control codes: 0x456 schedules the cap timer, 0x789 cancels it, 4 shows a
     * permission toast.
     */
    private Handler mhandler=new Handler(){
        // Kept in a field so 0x789 removes the same instance that 0x456 posted.
        private Maxrunningtime startMaxrunningtime;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x456:
                    startMaxrunningtime = new Maxrunningtime();
                    Bundle data = msg.getData();
                    long starttime1 = data.getLong("starttime");
                    // Posted on mHandler, so onDestroy's removeCallbacksAndMessages also cancels
                    // it.
                    mHandler.postDelayed(startMaxrunningtime, 6000);
                    break;
                case 0x789:
                    mHandler.removeCallbacks(startMaxrunningtime);
                    break;
                case 4:
                    // Asks the user to check the app's microphone permission.
                    showToast(true, "录音异常，请检查本应用录音权限是否开启");
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title-bar return button is handled; any other view id falls to default and
            // does nothing.
            switch (v.getId()) {
                case R.id.imageButton_titleBar_return:
                    // 返回按钮被点击了
                    VoicePushActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The session id holds the raw resource id set in startPlayVoiceTips.
            switch (mp.getAudioSessionId()) {
                case R.raw.speech_record_start:
                    // Recording starts only after the start tip has finished, so the tip is not
                    // captured in the file.
                    startRecording();
                    if (isRecordering) {
                        // Resets the background animation to its first frame and starts the
                        // button's recording animation.
                        anim_record_prepare.selectDrawable(0);
                        anim_recording.start();
                    }
                    break;
                case R.raw.speech_record_end:
                    anim_recording.stop();
                    // Swaps in the recognizing background, then spins it; its end continues in
                    // mAnimationListener.
                    voice_bg_view.setBackgroundResource(R.drawable.main_microphone_circle_recognizing);
                    voice_bg_view.startAnimation(anim_recored_recognizing);
                    break;
            }
        }
    };

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The rotation ending starts the fade; the fade ending sends the message.
            if (anim_recored_recognizing.equals(animation)) {
                voice_bg_view.setBackgroundResource(R.drawable.main_microphone_recognize_end);
                voice_bg_view.startAnimation(anim_recored_end);
            } else if (anim_recored_end.equals(animation)) {
                // Restores the prepare animation as background so the next press can start it
                // again.
                voice_bg_view.setBackgroundDrawable(anim_record_prepare);
                anim_recording.selectDrawable(0);
                // Outgoing voice message: type 5, the voice description tag, and the local file
                // path as its URL.
                MG_UserMsgM mMG_UserMsgM = new MG_UserMsgM();
                mMG_UserMsgM.setIIsSender(true);
                mMG_UserMsgM.setMsgType(5);
                mMG_UserMsgM.setDesc("[SHX520_434B_Voice]");
                mMG_UserMsgM.setUrl(voiceUrl);
                mMG_UserMsgM.setIsTODevice("true");
                send(mMG_UserMsgM);
            }
        }
    };

    /**
     * 发送
     *
     */
    private void send(MG_UserMsgM message) {
        // Addressing fields are filled before the recipient check; without a recipient a toast is
        // shown and nothing is added.
        VellezaUser user = VellezaConfig.getCurUser();
        message.setFrom(user.LoginName);
        message.setTo(fromSerialnumber);
        message.setUserId(user.LoginName);
        message.setSendState(1);
        message.setIIsSender(true);
        if (send_msg_from == null) {
            context.showToast(false, "数据发送失败!");
            logger.d("sendMessage", "消息接收者不存在!");
            return;
        }

        long timeMillis = System.currentTimeMillis();
        long lastTime = 0;
        // The list is ascending, so the last item is the newest message shown.
        if (mVoiceMessageAdapter.getCount() > 0) {
            lastTime = ((MG_UserMsgM) mVoiceMessageAdapter.getItem(
                    mVoiceMessageAdapter.getCount() - 1)).getCreateTime().getTime();
        }
        // Keeps order: with now at 1000000 and the last message at 1005000, the new time becomes
        // 1015000; that 10000 ms gap still counts as within ten seconds in getView, so its time
        // label is hidden when the sender matches.
        timeMillis = timeMillis < lastTime ? lastTime + 10 * 1000 : timeMillis;
        message.setCreateTime(new Date(timeMillis));

        // The local id comes from the object's hash code.
        message.set_id("" + message.hashCode());
        message.setIsRead(1);
        // addItem appends at the end of the list and sets needToUpdateData before refreshing.
        mVoiceMessageAdapter.addItem(message, 0);
    }

    /**
     * 查询设备消息
     */
    private List<MG_UserMsgM> queryDeviceMessage(String userLoginName, String from_serialnumber, String userId,
                                                 String desc, int offset, int rows) {
        DBManager mDBManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION,
                1);
        // The query matches messages in either direction between device and user with the given
        // description and user id, newest first, limited by offset and rows, so it yields the
        // latest rows messages.
        List<MG_UserMsgM> data = new ArrayList<MG_UserMsgM>();
        // 降序
        List<MG_UserMsgM> list_src = mDBManager.findByCondition(
                MG_UserMsgM.class,
                true,
                null,
                "((S520WATCH_From=? and S520WATCH_To=?) or (S520WATCH_From=? and S520WATCH_To=?))  and  S520WATCH_Desc=? and S520WATCH_UserId=?",
                new String[]{from_serialnumber, userLoginName, userLoginName, from_serialnumber, desc, userId},
                null, null, "S520WATCH_CreateTime desc", offset + "," + rows);
        // 升序显示
        for (int i = list_src.size() - 1; i >= 0; i--) {
            // Reversed to ascending so the newest appears at the bottom; with 120 stored and rows
            // 50, the newest 50 are shown oldest first.
            data.add(list_src.get(i));
        }
        return data;
    }

    /**
     * Hands the whole list to Api.markMessageHasRead through mApiExcutor under the key
     * markHasRead.
     */
    private void markMessageHasRead(List<MG_UserMsgM> data) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("markHasRead", data);
        mApiExcutor.excuteOnCurrentThread(Api.markMessageHasRead, null, params);
    }

    /**
     * Put into each row's data map in getView; reset at the start of prepareData and set by a
     * real-time reload or addItem.
     */
    private boolean needToUpdateData = false;

    /**
     * Handles three intent kinds: a local open for the current device, a notification tap, or a
     * real-time update for the open conversation.
     */
    private void prepareData() {
        needToUpdateData = false;
        logger.w("prepareData()", "prepareData() 进来了!!!");
        VellezaUser user = VellezaConfig.getCurUser();
        // Without a logged-in user there is nothing to query, so the screen closes.
        if (user == null) {
            finish();
            return;
        }
        String userLoginName = user.LoginName;
        // Messages are stored under the login name, which also serves as the user id.
        String userId = user.LoginName;
        Intent intent = getIntent();
        // 监视传送过来的数据
        if (intent.getBooleanExtra("isLocalMessage", false)) {
            msgType = "[SHX520_434B_Voice]";
            fromSerialnumber = VellezaConfig.getCurDeviceSerialnumber();
            send_msg_from = fromSerialnumber;
            data = queryDeviceMessage(userLoginName, fromSerialnumber, userId, msgType, 0,
                    50);

            if (data != null && data.size() != 0) {
                String lastMsgDesc = data.get(0).getDesc();

                markMessageHasRead(data);
                mConstomTextViewList.clear();
            }
            logger.w("prepareData()", "prepareData() 调用完毕!!!");
            return;
        }
        MG_UserMsgM pushMsg = (MG_UserMsgM) intent
                .getSerializableExtra("NotificationBarPopMessage");
        // A notification addressed to another login shows a toast and closes the screen.
        if (pushMsg != null) {
            if (!userLoginName.equals(pushMsg.getTo())) {
                ToastUtil.showToastCenter(context, R.string.tips_invalid_messge);
                finish();
                return;
            }
            // The message type for this conversation comes from the intent's "type" extra.
            msgType = (String) intent.getSerializableExtra("type");
            String desc = pushMsg.getDesc();
            logger.info("通知栏点击:" + pushMsg);

            fromSerialnumber = pushMsg.getFrom();
            send_msg_from = fromSerialnumber;

            data = queryDeviceMessage(pushMsg.getTo(), fromSerialnumber, userId, msgType, 0,
                    50);
            mConstomTextViewList.clear();
            // Creates the adapter on first load, otherwise swaps its list and refreshes.
            if (mVoiceMessageAdapter == null) {
                mVoiceMessageAdapter = new VoiceMessageAdapter(this, data);
                voice_listview.setAdapter(mVoiceMessageAdapter);
            } else {
                mVoiceMessageAdapter.setData(data);
                mVoiceMessageAdapter.notifyDataSetChanged();
            }
            markMessageHasRead(data);
            return;
        } else if (intent.getSerializableExtra("RealTimeUpdatePopMessage") != null) {

            // Applied only once a conversation is open, i.e. the adapter exists and send_msg_from
            // is set.
            MG_UserMsgM realTimeMessage = (MG_UserMsgM) intent
                    .getSerializableExtra("RealTimeUpdatePopMessage");
            if (mVoiceMessageAdapter != null && realTimeMessage != null
                    && !TextUtils.isEmpty(send_msg_from)) {
                // Updates addressed to another login are logged and dropped.
                if (!userLoginName.equals(realTimeMessage.getTo())) {
                    logger.w("prepareData()", getResources()
                            .getString(R.string.tips_invalid_messge));
                    return;
                }
                // A message is skipped only when its description differs from msgType (or is null)
                // and msgType also does not equal its message type value.
                boolean isHasRead = false;
                //这里跟前面一样不进行判断MG_UserMsgM里面是否为null了
                // 传过来的消息类型一致才更新UI
                if ((realTimeMessage.getDesc() == null || !realTimeMessage
                        .getDesc().equals(msgType))
                        && !msgType.equals(realTimeMessage.getMsgType())) {
                    logger.w("prepareData()", "实时消息与当前消息类型不一致!");
                } else {
                    // Only messages from the displayed device cause a reload.
                    if (fromSerialnumber.equals(realTimeMessage.getFrom())) {
                        needToUpdateData = true;
                        String userLoginName_new = realTimeMessage.getFrom();
                        try {
                            // The from and to arguments are swapped compared with the other calls,
                            // but the query matches both directions, so the result is the same
                            // conversation.
                            data = queryDeviceMessage(userLoginName_new,
                                    realTimeMessage.getTo(), userId, msgType, 0, 50);
                        } catch (Exception e) {
                            // On a database error data keeps its previous list and that list is
                            // shown again.
                            logger.error("dataBaseError:" + e.getMessage());
                        }
                        isHasRead = true;
                        mConstomTextViewList.clear();
                        if (mVoiceMessageAdapter == null) {
                            mVoiceMessageAdapter = new VoiceMessageAdapter(this, data);
                            voice_listview.setAdapter(mVoiceMessageAdapter);
                        } else {
                            mVoiceMessageAdapter.setData(data);
                            mVoiceMessageAdapter.notifyDataSetChanged();
                        }
                    }
                    // Only a successful match reaches this point with isHasRead set, so unrelated
                    // updates are not marked read.
                    if (isHasRead) {
                        // 并且更新已读状态
                        markMessageHasRead(data);
                    }
                }
            }
        }
        logger.w("prepareData()", "prepareData() 调用完毕!!!");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        logger.e("onError()", "what=" + what + ",extra=" + extra);
    }


    /**
     * 用 SparseArray 缓存 itemview 中按 id 查找到的子视图
     */
    public static class ViewHolder {
        /**
         * Caches child views in a SparseArray stored as the row's plain tag; the keyed tag used by
         * the adapter is separate, so they do not collide; the caller's target type must match the
         * view, or the unchecked cast fails on assignment.
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * Binds each message to a left (received) or right (sent) row whose voice view plays the
     * message's audio URL.
     */
    private class VoiceMessageAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context ctx;
        private List<MG_UserMsgM> list;
        private int ScreenPxWidth;
        private int ScreenPxHeight;
        Map<Integer, String> test = new HashMap<Integer, String>();
        private Map<String, RoundedDrawable> store = new HashMap<String, RoundedDrawable>();
        private int stateCode = -1;// -1:没运动,0-100
        /**
         * 消息状态码------发送失败
         */
        public static final int SEND_FAILURE = 0;
        /**
         * 消息状态码------等待发送
         */
        public static final int SEND_WAITING = 1;
        /**
         * 消息状态码------已经发送
         */
        public static final int SEND_SUCCESS = 2;
        /**
         * Inflated rows kept by position; getView reuses these instead of the recycled
         * convertView, so each position keeps its own row for the adapter's lifetime.
         */
        private SparseArray<View> temp = new SparseArray<View>();

        public VoiceMessageAdapter(Context ctx, List<MG_UserMsgM> list) {
            this.ctx = ctx;
            this.list = list;
            this.layoutInflater = LayoutInflater.from(ctx);
        }

        /**
         * 刷新现有的ListView
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view shows nothing.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MG_UserMsgM mMG_UserMsgM = list.get(position);
            int type = getItemViewType(position);
            logger.d("getView()", "position=" + position + " convertView=" + convertView);
            // The recycled view is replaced by this position's cached row.
            convertView = temp.get(position);
            // The keyed tag records the side; example: a cached right row (true) at a position now
            // holding a received message (type 0) is dropped and a left row is inflated.
            if (convertView != null && !Boolean.valueOf(type == 1).equals(convertView.getTag(R.layout.activity_popmessage))) {
                convertView = null;
            }

            if (convertView == null) {
                switch (type) {
                    case 0:
                        // 显示左 边
                        convertView = layoutInflater.inflate(
                                R.layout.listview_item_voice_left, parent, false);
                        // Tag 中记录左右: false为左侧
                        convertView.setTag(R.layout.activity_popmessage, false);
                        break;
                    case 1:
                        // 显示右边
                        convertView = layoutInflater.inflate(
                                R.layout.listview_item_voice_right, parent, false);
                        // Tag 中记录左右: true为右侧
                        convertView.setTag(R.layout.activity_popmessage, true);
                        break;
                    default:
                        break;
                }
                temp.put(position, convertView);

            }

            // 显示数据
            TextView time = ViewHolder.get(convertView, R.id.time);
            // Each bound voice view is remembered once so stopPlaying can reach it.
            final ConstomTextView voice = ViewHolder.get(convertView, R.id.voice);
            View dot = ViewHolder.get(convertView, R.id.dot);
            switch (type) {
                case 0:
                    dot.setBackgroundResource(R.drawable.shape_dot_gray);
                    break;
                case 1:
                    dot.setBackgroundResource(R.drawable.shape_dot_green);
                    break;
            }
            if (!mConstomTextViewList.contains(voice)) {
                mConstomTextViewList.add(voice);
            }

            // ConstomTextView.setText receives a one-element list of maps carrying the message,
            // side, device and resolved URL.
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("message", mMG_UserMsgM);
            hashMap.put("popmessage_listview_item_warn", null);
            hashMap.put("needToUpdateData", needToUpdateData);
            hashMap.put("fromSerialnumber", fromSerialnumber);
            hashMap.put("type", "voice");
            hashMap.put("align", type == 1 ? "right" : "left");
            String voiceUrl = mMG_UserMsgM.getUrl();
            String test = mMG_UserMsgM.getUrl();

            if (!TextUtils.isEmpty(test)) {
                if (test.startsWith("http://")) {
                    if (test.contains("=")) {
                        voiceUrl = test.replace("=", "=");
                    } else {
                        voiceUrl = test;
                    }
                } else if (!test.startsWith("/")) {
                    voiceUrl = voiceurl + test;
                }

            } else {
                // An empty URL shows a permission toast each time that row is bound.
                ToastUtil.show(context, "请开启录音权限");
            }
            hashMap.put("value", voiceUrl);

            // The current device must be set here; the device type is passed only when supported.
            int devicetype = VellezaConfig.getCurDevice().DeviceTypeID;
            if (VellezaConfig.SupportDeviceType.isSupportThisDeviceType(devicetype)) {
                hashMap.put("deviceType", devicetype);
            }

            logger.d("voice message:", voiceUrl);
            hashMap.put("position", String.valueOf(position));
            data.add(hashMap);
            // The voice view's tag is cleared before new data is set.
            voice.setTag(null);
            voice.setText(data);
            time.setText(DateUtil.format(mMG_UserMsgM.getCreateTime()));
            time.setVisibility(View.VISIBLE);

            // Hides the time for consecutive messages from the same sender within ten seconds:
            // previous at 12:00:00 and this at 12:00:08 hides it, 12:00:11 shows it.
            if (position >= 1) {
                MG_UserMsgM preMsg = list.get(position - 1);
                if ((preMsg.getFrom().equals(mMG_UserMsgM.getFrom()))
                        && (mMG_UserMsgM.getCreateTime().getTime() - preMsg
                        .getCreateTime().getTime()) <= 10 * 1000) {
                    time.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Appends to the current list, so the list passed to the constructor or setData must be
         * modifiable and non-null.
         */
        public void addItems(List<MG_UserMsgM> data) {
            this.list.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Appends at the end, sets needToUpdateData and refreshes; the type argument does not
         * affect placement.
         */
        public void addItem(MG_UserMsgM mMG_UserMsgM, int type) {
            needToUpdateData = true;
            this.list.add(mMG_UserMsgM);
            notifyDataSetChanged();
        }

        /**
         * True when the message at this position came from the device in send_msg_from.
         */
        private boolean selectItemView(int position) {
            if (list.get(position).getFrom().equals(send_msg_from)) {
                return true;
            }
            return false;
        }

        /**
         * Only swaps the list reference; callers call notifyDataSetChanged afterwards.
         */
        public void setData(List<MG_UserMsgM> data) {
            this.list = data;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts, matching the 0 and 1 values from getItemViewType.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Sent messages use the right-hand row layout; received ones use the left.
            if (list.get(position).getIIsSender()) {
                return 1;
            }
            return 0;
        }
    }
}

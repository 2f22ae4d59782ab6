/*
 * Shows one conversation of locally stored messages between the logged-in user and one sender,
 * filtered by a message category. The Intent that opens or reopens the screen picks the branch: a
 * local launch, a notification tap, or a real-time update. For each branch, prepareData loads the
 * newest 50 matching rows through queryDeviceMessage in oldest-first order, sets the header title
 * and asks the API executor to mark the rows read. PopMessageAdapter draws each row as a right or
 * left bubble, depending on whether the user sent it, and passes a data map to ConstomTextView.
 * Those views are collected in mConstomTextViewList so onDestroy can stop playback, and the
 * recording methods drive a MediaRecorder that writes 3GP/AAC files.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.SHX002COWResult;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.DownLoadFileUtil;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.ConstomTextView;
import cc.velleza.zhongxing.s520watch.view.RoundedDrawable;
import cc.velleza.zhongxing.s520watch.view.RoundedImageView;

import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 点击通知查看信息
 */
public class PopMessageActivity extends BaseActivity implements MediaRecorder.OnErrorListener,MediaRecorder.OnInfoListener{
    private static final int GET_IMAGE_FROM_GALLERY = 2801;
    private ImageView template_header_goback;
    private LinearLayout rl_bottom;
    private ListView template_popmessage_listview;
    private EditText popmessage_textInput;
    private ImageButton popmessage_send;
    /**
     * Holds either a String category tag such as "[SHX520_434B_Voice]" or an Integer message type
     * such as 1, 2 or -1. queryDeviceMessage and initMessageType branch on its runtime class, and
     * getView compares it against the voice tag.
     */
    private Object msgType;
    private String iconUrl;
    private String fromId;
    private ImageButton popmessage_soundInput;
    private BitmapUtils bitmapUtils;
    private PopMessageAdapter popMessageAdapter;
    private MediaRecorder mRecorder;
    private LinearLayout.LayoutParams lp;
    private ImageButton btn_voice;
    private File file;
    private String path;
    private String voiceUrl;
    private TextView template_header_title;
    private ImageButton right_btn;
    private DownLoadFileUtil downLoadFileUtil;
    /**
     * Download prefix built from the configured domain; getView appends a stored file name to it
     * to form a picture or voice URL.
     */
    private String  voiceurl = VellezaConfig.getVariableDOMAIN()+"/Tools/SHX520Dow.ashx?FileName=";
    private Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    final String IMAGE_TYPE = "image/*";
    private List<MG_UserMsgM> data;
    /**
     * Every message view handed out by getView is added here once so stopPlaying can reach all of
     * them; prepareData clears it whenever it reloads a conversation.
     */
    private List<ConstomTextView> mConstomTextViewList=new ArrayList<>();
    private String fromSerialnumber;
    /**
     * 是否需要更新通知
     */
    private boolean needToUpdateData = false;
    private MG_UserMsgM sendMessage;
    /**
     * Set to fromSerialnumber by the local and notification branches of prepareData. send() stops
     * while it is null, and the real-time branch requires it non-empty, so a real-time reload only
     * happens after one of the other branches has opened a conversation.
     */
    private String send_msg_from = null;

    private int index;
    /**
     * 是否正在录音
     */
    private boolean isRecordering=false;
    /**
     * 是否获得了录音权限
     */
    private Boolean hasGetRecordVoicePermissionAllow=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter because getView tags every message view with this instance.
        bitmapUtils = new BitmapUtils(this,imageDiskCacheDir);
        // Ends with a separator so startRecording can append a file name directly.
        path =  Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + getPackageName() + File.separator + "voice" + File.separator;
        // initViews must run first: registerListeners attaches to the back button it finds, and
        // prepareData sets the title it finds.
        initViews();
        registerListeners();
        prepareData();
        // Wraps whatever list prepareData left in data; if no branch loaded one it stays null and
        // getCount reports 0.
        popMessageAdapter = new PopMessageAdapter(this, data);
        template_popmessage_listview.setAdapter(popMessageAdapter);
    }

    @Override
    protected void onDestroy() {
        // Runs before super so every registered message view stops its playback while the activity
        // is still intact.
        stopPlaying();
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(PopMessageActivity.this, mStatusBarColor, mAlpha);
    }

    /**
     * After 1000 ms it samples the current recording file's length twice, 100 ms apart, on the UI
     * thread. For example, 4096 then 4096 sets permission true and isRecordering true. 4096 then
     * 8192, or 0 twice, sets both false. A shrinking non-zero length leaves them unchanged. The
     * file is then deleted and the flag saved to config, so file must already be set by
     * startRecording.
     */
    private void test(){
        popmessage_soundInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                long length0 = file.length();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long length1 = file.length();
                if(length0==length1&&length1>0){
                    //录音数据源未被其他应用程序占用
                    hasGetRecordVoicePermissionAllow = true;
                    isRecordering=true;
                }else if(length1==0||length1>length0){
                    hasGetRecordVoicePermissionAllow = false;
                    isRecordering=false;
                }
                file.setWritable(false,true);
                file.delete();
                //保存录音权限至配置文件
                VellezaConfig.putInConfig(context,"hasGetRecordVoicePermissionAllow",hasGetRecordVoicePermissionAllow);
            }
        },1000);
    }

    private void stopPlaying(){
        for(ConstomTextView view:mConstomTextViewList){
            // Null entries are skipped so a missing view cannot stop the loop.
            if(view==null)continue;
            view.stopPlaying();
        }
    }
    private int count=0;
    private void startRecording() {
        isRecordering=true;
        //开始录音
        mRecorder = new MediaRecorder();
        mRecorder.setOnErrorListener(this);
        mRecorder.setOnInfoListener(this);
        // MediaRecorder requires this order: audio source, then output format, then output file
        // and encoder, then prepare, then start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // Each recording gets a fresh random name, path + "<uuid>.3gp", so earlier files are never
        // overwritten.
        voiceUrl = path + UUID.randomUUID().toString() + ".3gp";
        mRecorder.setOutputFile(voiceUrl);
        mRecorder.setAudioChannels(1);   //设置录制的音频通道数
        mRecorder.setAudioSamplingRate(44100);   //设置录制的音频采样率
        file = new File(voiceUrl);
        // The voice directory is created before prepare, which opens the output file.
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // If prepare fails, the recorder is reset, released and nulled so a later stopRecording
        // finds nothing to stop, and permission is marked false.
        try {
            logger.d("prepare()","prepare Recorder");
            mRecorder.prepare();
        } catch (IOException e) {
            logger.e("startRecording()","INTERNAL_ERROR:"+e.getMessage());
            hasGetRecordVoicePermissionAllow = false;
            mRecorder.reset();
            mRecorder.release();
            mRecorder=null;
            return;
        }
        // start throws when the microphone is denied or busy. The call state is checked first, and
        // one second later the cause is logged, an empty output file is removed and stopRecording
        // releases the recorder.
        try {
            logger.d(".start()",".start Recorder");
            mRecorder.start();
        }catch (final RuntimeException e){
            //录音启动失败，可能是录音权限被禁止或正在通话
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Captured as final before the delayed runnable so it reflects the audio mode at the
            // moment start failed.
            final boolean isInCall = audioManager.getMode()==AudioManager.MODE_IN_CALL;
            hasGetRecordVoicePermissionAllow = false;
            btn_voice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isInCall){
                        logger.e("startRecording()","MODE_IN_CALL:"+e.getMessage());
                    }else{
                        logger.e("startRecording()","INTERNAL_ERROR:"+e.getMessage());

                        // Only a file that exists and is empty is deleted; a file with any
                        // recorded bytes is kept.
                        if(file.exists()&&file.length()==0){
                            isRecordering=false;
                            logger.e("startRecording()","程序内部出错，录音文件大小为0!");
                            if(file.delete()) {
                                logger.e("startRecording()","录音文件删除成功!");
                            }else{
                                logger.e("startRecording()","录音文件删除失败!");
                            }
                        }
                    }
                    stopRecording();
                }
            },1000);
        }
    }

    private void send(MG_UserMsgM sendMessage) {
        // Addressing fields are filled in before the null check, so the passed message is modified
        // even when sending stops early.
        popmessage_textInput.setText("");
        //本地模拟发送数据
        sendMessage.setFrom(send_msg_from);
        sendMessage.setTo(fromSerialnumber);
        sendMessage.setUserId(send_msg_from);
        sendMessage.setSendState(1);
        sendMessage.setIIsSender(true);

        if(send_msg_from ==null){
            context.showToast(false,"数据发送失败!");
            logger.d("sendMessage","消息接收者不存在!");
            return;
        }
        long createTime = System.currentTimeMillis();
        // Keeps the new message after the last one shown. If the last row's createTime is
        // 1,000,500 and now is 1,000,000, the message gets 1,000,600; otherwise it keeps the
        // current time.
        if(popMessageAdapter.getCount()>0){
            long lastCreateTime=((MG_UserMsgM)popMessageAdapter.getItem(popMessageAdapter.getCount()-1)).getCreateTime().getTime();
            if(createTime<lastCreateTime){
                createTime=lastCreateTime+100;
            }
        }
        sendMessage.setCreateTime(new Date(createTime));
        // The local id is the object's hashCode as a string.
        sendMessage.set_id(sendMessage.hashCode()+"");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Msg", sendMessage);
        params.put("fileName", "");
        popmessage_textInput.setTag(false);

        sendMessage.setIsRead(0);
        // addItem ignores its second argument and appends to the end of the list.
        popMessageAdapter.addItem(sendMessage, 0);
    }

    private void stopRecording() {
        isRecordering=false;
        if (mRecorder != null) {
            // stop throws if the recorder has not captured valid data; that case is recorded as
            // missing permission.
            try{
                mRecorder.stop();
            }catch (Exception e){
                hasGetRecordVoicePermissionAllow = false;
                e.printStackTrace();
            }finally {
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
            }

        }
    }

    @Override
    protected void onPause() {
        logger.d("onPause()","ttttttttttttttttttt");
        super.onPause();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("PopMessageActivity  onNewIntent()调用");
        // setIntent must come before prepareData, because prepareData reads getIntent(); without
        // it a reused instance would reload from the old extras.
        setIntent(intent);
        //重新获取信息并显示
        logger.w("onNewIntent()","prepareData()调用，准备要显示的数据!");
        prepareData();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_popmessage);
        template_header_title = (TextView) findViewById(R.id.template_header_title);
        template_popmessage_listview = (ListView) findViewById(R.id.template_popmessage_listview);

        template_header_goback = (ImageView) findViewById(R.id.template_header_goback);
        template_header_goback.setClickable(true);
        right_btn=(ImageButton) findViewById(R.id.right_btn);
        // Hidden, so its download listener cannot be reached from this layout.
        right_btn.setVisibility(View.GONE);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadFileUtil = new DownLoadFileUtil(context);
                downLoadFileUtil.DownLoad_file("http://www.watchmaker.example/Tools/SHX520Dow.ashx?FileName=0F0C160A390C85208585136938","Mytest.png");

            }
        });

        // Created in code and never added to the layout; startRecording only uses it to post its
        // delayed failure handler.
        btn_voice=new ImageButton(context);

    }

    @Override
    public View getRootView() {
        return findViewById(R.id.rootView);
    }
    public PopMessageAdapter getPopMessageAdapter() {
        return popMessageAdapter;
    }

    /**
     * 采用分页查找
     */
    private List<MG_UserMsgM> queryUserMessage(String serialNumber,String userSerialNumber,String userId,int start,int size){
        // A new DBManager is built on each call.
        DBManager dbManager = new DBManager(this, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
        // Matches both directions of the conversation, limited to userId, newest first. LIMIT
        // takes size and OFFSET takes start.
        List<MG_UserMsgM> list = dbManager.findBySql(MG_UserMsgM.class,"select * from MG_UserMsgM where (S520WATCH_From= ? and S520WATCH_To= ? and S520WATCH_UserId= ? ) or (S520WATCH_From= ? and S520WATCH_To= ?  and S520WATCH_UserId= ?) order by S520WATCH_CreateTime desc limit ? offset ?",
                new String[]{userSerialNumber,serialNumber,userId,serialNumber,userSerialNumber,userId,String.valueOf(size),String.valueOf(start)});
        List<MG_UserMsgM> tempList=new ArrayList<>();
        // Reverses to oldest-first. With start 0, size 3 and times 1..5, the query returns 5,4,3
        // and this returns 3,4,5.
        for (int i = list.size()-1; i >=0 ; i--) {
            tempList.add(list.get(i));
        }
        return tempList;
    }

    /**
     * 获得新出现的消息。
     */
    private List<MG_UserMsgM> getLastestMessage(List<MG_UserMsgM> messageList0,List<MG_UserMsgM> messageList,int count){
        // For each message in messageList, entries of messageList0 are removed if they are not
        // from fromSerialnumber to send_msg_from, or if they share the message's _id; --j re-reads
        // the slot after the shift. When messageList is empty nothing is removed, and when it is
        // null, null is returned.
        if(messageList!=null){
            for (int i = 0; i < messageList.size(); i++) {
                 MG_UserMsgM msg = messageList.get(i);
                for (int j = 0; j <messageList0.size() ; j++) {
                    MG_UserMsgM msg0 = messageList0.get(j);
                    if(fromSerialnumber.equals(msg0.getFrom())&& send_msg_from.equals(msg0.getTo())){
                        if(msg.get_id().equals(msg0.get_id())){
                            messageList0.remove(msg0);
                            --j;
                        }
                    }else{
                        messageList0.remove(msg0);
                        --j;
                    }

                }
            }
            messageList.addAll(messageList0);
            //按创建时间从小到大排序
            for (int i = 0; i < messageList.size(); i++) {
                for (int j = i + 1; j < messageList.size() - 1; j++) {
                    MG_UserMsgM msg0 = messageList.get(i);
                    MG_UserMsgM msg1 = messageList.get(j);
                    long createTime0 = msg0.getCreateTime().getTime();
                    long createTime1 = msg1.getCreateTime().getTime();
                    if (createTime0 > createTime1) {
                        messageList.set(i, msg1);
                        messageList.set(j, msg0);
                    }
                }
            }

            // Keeps the last count elements as a subList view. For size 60 and count 50 it keeps
            // indices 10 to 59; for count 70 it keeps all.
            messageList = messageList.subList((count<=messageList.size()?messageList.size()-count:0), messageList.size());
        }

        return messageList;
    }

    private List<MG_UserMsgM> queryDeviceMessage(String serialNumber,String fromSerialNumber ,String userId,Object type,int start,int size){
        DBManager dbManager = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
        List<MG_UserMsgM> queryDatas = new ArrayList<>();
        // A String type filters on the Desc category. Integer -1 excludes message types 1 and 2
        // and the six listed categories. Any other Integer filters on MsgType. Any other type,
        // including null, yields an empty list.
        if(type instanceof String){
            // The limit string "start,size" is passed as offset then count, for example "0,50" for
            // the first 50 rows.
            queryDatas = dbManager.findByCondition(MG_UserMsgM.class, true, null,
                    "((S520WATCH_From=? and S520WATCH_To=?) or (S520WATCH_From=? and S520WATCH_To=?)) and S520WATCH_Desc=? and S520WATCH_UserId=?",
                    new String[]{fromSerialNumber,serialNumber,serialNumber,fromSerialNumber,type.toString(),userId}, null, null, "S520WATCH_CreateTime desc",start+","+size);
        }else if(type instanceof Integer){
            //其他类型
            if(type.equals(-1)){
                queryDatas = dbManager.findByCondition(MG_UserMsgM.class, true, null,
                        "((S520WATCH_From=? and S520WATCH_To=?) or (S520WATCH_From=? and S520WATCH_To=?)) and S520WATCH_UserId=? and S520WATCH_MsgType not in (1,2) and S520WATCH_Desc not in ('[SHX520_004_Location]','[SHX520_0081_StepData]','[SHX520_0083_Temperature]','[SHX520_0084_Cow]','[SHX520_434B_Voice]','[SHX520_434D_Picture]')",
                        new String[]{fromSerialNumber,serialNumber,serialNumber,fromSerialNumber,userId},
                        null,null, "S520WATCH_CreateTime desc",start+","+size);
            }else{
                queryDatas = dbManager.findByCondition(MG_UserMsgM.class, true, null,
                        "((S520WATCH_From=? and S520WATCH_To=?) or (S520WATCH_From=? and S520WATCH_To=?)) and S520WATCH_MsgType=? and S520WATCH_UserId=?",
                        new String[]{fromSerialNumber,serialNumber,serialNumber,fromSerialNumber,type.toString(),userId}, null, null, "S520WATCH_CreateTime desc",start+","+size);
            }
        }
        List<MG_UserMsgM> tempList=new ArrayList<>();
        // Reverses the newest-first rows so the adapter shows the oldest at the top.
        for (int i = queryDatas.size()-1; i >=0 ; i--) {
            tempList.add(queryDatas.get(i));
        }
        return tempList;
    }

    private void prepareData() {
        // Reset on every load. It is turned on again by a real-time reload, by another
        // conversation shown in the open screen, or by addItem, and each row receives the current value.
        needToUpdateData = false;
        logger.w("prepareData()","prepareData() 进来了!!!");
        // Views are rebuilt if missing so initMessageType can set the header title.
        if (template_header_title == null) {
            initViews();
        }
        VellezaUser curUser = VellezaConfig.getCurUser();
        // Without a logged-in user there is no conversation to show, so the screen closes.
        if(curUser==null){
            finish();
            return;
        }
        // Both the user's serial number and user id come from the login name; incoming messages
        // are checked against it as their To field.
        String uSerialNumber= curUser.LoginName;
        String userId = curUser.LoginName;
        //其他Activity或者本Activity转发通知过来的Intent
        Intent intent0 = getIntent();
        /**本地消息*/
        boolean isLocalMessage = intent0.getBooleanExtra("isLocalMessage",false);
        if(isLocalMessage){
            msgType = intent0.getSerializableExtra("type");//设备类型和消息为必填字段
            iconUrl = intent0.getStringExtra("iconUrl");
            fromId = intent0.getStringExtra("fromId");
            fromSerialnumber = intent0.getStringExtra("fromSerialnumber");
            // If the sender is the user, the other party is the current device; otherwise it is
            // the user.
            String toSerialNumber = (fromSerialnumber.equals(uSerialNumber)? VellezaConfig.getCurDeviceSerialnumber() :uSerialNumber);
            send_msg_from = fromSerialnumber;
            data = queryDeviceMessage(toSerialNumber, fromSerialnumber, userId, msgType,0,50);

            if(data!=null&&data.size()!=0) {//已经初始化过
                // Because of the reversal, index 0 is the oldest loaded message; its title is the
                // fallback header. An empty result leaves the layout's title.
                MG_UserMsgM lastMessage = data.get(0);
                lastMessage.getMsgType();
                String category = lastMessage.getDesc();
                String messageTitle = lastMessage.getTitle();
                initMessageType(this.msgType, messageTitle);
                markMessageHasRead(data);
                mConstomTextViewList.clear();
            }
            // During onCreate the adapter is still null, so this update is skipped and onCreate
            // builds the adapter instead.
            if (popMessageAdapter != null) {
                needToUpdateData = true;
                popMessageAdapter.setData(data);
                popMessageAdapter.notifyDataSetChanged();
            }
            logger.w("prepareData()","prepareData() 调用完毕!!!");
            return;
        }

        //通知栏消息
        MG_UserMsgM userMsgM = (MG_UserMsgM) intent0.getSerializableExtra("NotificationBarPopMessage");
        if (userMsgM != null) {
            // A notification addressed to another account is rejected with a toast, and the screen
            // closes.
            if(!uSerialNumber.equals(userMsgM.getTo())){
                ToastUtil.showToastCenter(context,R.string.tips_invalid_messge);
                finish();
                return;
            }
            msgType = intent0.getSerializableExtra("type");//设备类型和消息为必填字段
            String desc = userMsgM.getDesc();
            String messageTitle = userMsgM.getTitle();
            initMessageType(msgType,messageTitle);

            logger.info("通知栏点击:" + userMsgM);
            fromSerialnumber = userMsgM.getFrom();
            send_msg_from = fromSerialnumber;
            new DBManager(this, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
            // The message's To field is used as the local side of the query.
            data = queryDeviceMessage(userMsgM.getTo(), fromSerialnumber, userId, msgType,0,50);
            mConstomTextViewList.clear();
            if (popMessageAdapter == null) {
                popMessageAdapter = new PopMessageAdapter(this, data);
                template_popmessage_listview.setAdapter(popMessageAdapter);
            } else {
                needToUpdateData = true;
                popMessageAdapter.setData(data);
                popMessageAdapter.notifyDataSetChanged();
            }

            markMessageHasRead(data);
            return;
        }

        //实时更新消息
        final MG_UserMsgM realTimeUpdatePopMessage = (MG_UserMsgM) intent0.getSerializableExtra("RealTimeUpdatePopMessage");
        // Only applies once a conversation is open: the adapter exists, the extra is present and
        // send_msg_from is non-empty.
        if (popMessageAdapter != null && realTimeUpdatePopMessage != null
                && !TextUtils.isEmpty(send_msg_from) ) {
            // A message for another account is ignored without closing the screen.
            if(!uSerialNumber.equals(realTimeUpdatePopMessage.getTo())){
                logger.w("prepareData()",getResources().getString(R.string.tips_invalid_messge));
                return;
            }
            // Matches when Desc equals a String msgType, or when the boxed MsgType equals an
            // Integer msgType. For example, msgType 1 matches an incoming MsgType of 1.
            if((realTimeUpdatePopMessage.getDesc()!=null&&realTimeUpdatePopMessage.getDesc().equals(msgType))||Integer.valueOf(realTimeUpdatePopMessage.getMsgType()).equals(msgType)){
                boolean reset=false;
                // Only messages from the current sender reload the list; messages from other
                // senders are ignored here.
                if (fromSerialnumber.equals(realTimeUpdatePopMessage.getFrom())) {
                    needToUpdateData = true;
                    iconUrl = VellezaConfig.U_Image_Url_Before + "=" + realTimeUpdatePopMessage.getFrom_U_Image();
                    String tempFrom = realTimeUpdatePopMessage.getFrom();

                    try {
                        // The arguments are swapped relative to the other branches, but the where
                        // clause accepts both directions, so the same rows match.
                        data = queryDeviceMessage(tempFrom, uSerialNumber, userId, msgType,0,50);
                    } catch (Exception e) {
                        // On a database error the previous data is kept and rendered again.
                        logger.error("dataBaseError:" + e.getMessage());
                    }

                    mConstomTextViewList.clear();
                    if (popMessageAdapter == null) {
                        popMessageAdapter = new PopMessageAdapter(this, data);
                        template_popmessage_listview.setAdapter(popMessageAdapter);
                    } else {
                        popMessageAdapter.setData(data);
                        popMessageAdapter.notifyDataSetChanged();
                    }
                    reset = true;

                }
                if(reset){
                    markMessageHasRead(data);
                }
            }else{
                //消息类型不一致
                logger.w("prepareData()","实时消息与当前消息类型不一致!");
            }
        }
        logger.w("prepareData()","prepareData() 调用完毕!!!");
    }

    /***
     * 通过设备类型来显示不同的title
     */
    private void initMessageType( Object msgType ,String messageTitle){
        // String tags are compared with the literal first, so a null msgType passes them. The
        // Integer checks call msgType.equals, so msgType must be non-null when it matches none of
        // the tags. Unmatched types, including -1, keep the passed title.
        if("[SHX520_004_Location]".equals(msgType)){
            messageTitle =getResources().getString(R.string.device_baby_location_messge);
        }else if("[SHX520_0081_StepData]".equals(msgType)){
            //计步消息沿用传入的标题
        }else if("[SHX520_0083_Temperature]".equals(msgType)){
            messageTitle =getResources().getString(R.string.device_temperature_detection_messge);
        }else if("[SHX520_0084_Cow]".equals(msgType)){
            messageTitle =getResources().getString(R.string.device_attendance_messge);
        }else if("[SHX520_434B_Voice]".equals(msgType)){
            messageTitle =getResources().getString(R.string.device_record_messge);
        }else if("[SHX520_434D_Picture]".equals(msgType)) {
            messageTitle = getString(R.string.device_photograph);
        }else if("[SHX520_434C_TextPush]".equals(msgType)){
            messageTitle =getResources().getString(R.string.device_text_push);
        } else if (msgType.equals(1)) {
            messageTitle = getResources().getString(R.string.device_alarm_messge);
        } else if (msgType.equals(2)) {
            messageTitle = getResources().getString(R.string.device_reply_messge);
        }
        template_header_title.setText(messageTitle);
    }


    @Override
    protected void registerListeners() {
        template_header_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether MainActivity is still running decides if back just closes this screen or
                // first opens the login screen.
                if(RunningTaskUtils.getCurrentRunningActivity("cc.velleza.zhongxing.s520watch.activity.MainActivity")){
                    //主界面已经在运行，直接关闭
                    finish();
                }else{
                    //主界面已经被销毁,打开登录界面
                    Intent intent = new Intent(PopMessageActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * 设置信息已读状态
     */
    private void markMessageHasRead(List<MG_UserMsgM> data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("markHasRead", data);
        // Hands the whole loaded list to Api.markMessageHasRead under the key "markHasRead";
        // prepareData calls this after each successful load.
        mApiExcutor.excuteOnCurrentThread(Api.markMessageHasRead, null, params);
    }

    //没有头像地址时显示默认头像
    private void showIcon(ImageView UserIcon_ImageView, String strImageUrl, int defaultResource) {
        // The view's plain tag must hold a Boolean; getView sets it to false when it first
        // inflates a row.
        boolean reused = (Boolean) UserIcon_ImageView.getTag();
        if (reused) return;

        if (strImageUrl == null) {
            UserIcon_ImageView.setImageResource(defaultResource);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Recorder errors are only logged; recovery happens in startRecording and stopRecording.
        logger.e("onError()","what="+what+",extra="+extra);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    public class PopMessageAdapter extends BaseAdapter {
        Map<Integer, String> test = new HashMap<Integer, String>();
        private List<MG_UserMsgM> list;
        private LayoutInflater layoutInflater;
        private Context ctx;
        private Map<String,RoundedDrawable> store = new HashMap<>();
        private int ScreenPxHeight,ScreenPxWidth;
        private int stateCode = -1;
        //信息发送状态值
        public final static int SEND_FAILURE = 0;//失败或未知状态
        public final static int SEND_WAITING = 1;//等待状态
        public final static int SEND_SUCCESS = 2;//发送成功

        /**
         * Row views cached per position; getView reuses these instead of the recycled convertView,
         * so each position keeps its own view.
         */
        private SparseArray<View> temp=new SparseArray<>();

        public PopMessageAdapter(Context context, List<MG_UserMsgM> list) {
            ctx = context;
            this.list = list;
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getViewTypeCount() {
            // Type 1 is a message the user sent (right bubble) and type 0 is a received one (left
            // bubble).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (selectItemView(position) ? 1 : 0);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (list == null ? 0 : list.size());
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MG_UserMsgM item = list.get(position);
            boolean b = selectItemView(position);
            int viewType = getItemViewType(position);
            logger.d("getView()", "position=" + position + " convertView=" + convertView);
            // The recycled view from the ListView is discarded in favour of this position's cached
            // view.
            convertView = temp.get(position);
            if (convertView == null) {
                if (b) {
                    convertView = layoutInflater.inflate(R.layout.popmessage_listview_item_right, parent, false);
                } else {
                    convertView = layoutInflater.inflate(R.layout.popmessage_listview_item_left, parent, false);
                }
                // The side is stored under a keyed tag so it does not overwrite the plain tag that
                // ViewHolder uses for its lookup cache.
                convertView.setTag(R.layout.activity_popmessage,b);
                temp.put(position,convertView);
                RoundedImageView userIconObj = ViewHolder.get(convertView, R.id.popmessage_listview_item_uIcon);
                // showIcon unboxes this tag, so it must be set before showIcon sees the view.
                userIconObj.setTag(false);
            } else if (b != (boolean) convertView.getTag(R.layout.activity_popmessage)) {
                //不是同一个view
                if(b){
                    convertView = layoutInflater.inflate(R.layout.popmessage_listview_item_right, parent, false);
                }else{
                    convertView = layoutInflater.inflate(R.layout.popmessage_listview_item_left, parent, false);
                }
                convertView.setTag(R.layout.activity_popmessage,b);
                temp.put(position,convertView);
            }
            TextView createDate_TextView = ViewHolder.get(convertView, R.id.popmessage_listview_item_sendDate);
            ConstomTextView message_ConstomTextView = ViewHolder.get(convertView, R.id.popmessage_listview_item_message);
            ImageView warnImageView=ViewHolder.get(convertView, R.id.popmessage_listview_item_warn );

            // Each view is registered once, so stopPlaying reaches it even though getView runs
            // repeatedly.
            if(!mConstomTextViewList.contains(message_ConstomTextView)){
                mConstomTextViewList.add(message_ConstomTextView);
            }



            ArrayList<HashMap<String, Object>> dataSource = new ArrayList<HashMap<String, Object>>();
            // ConstomTextView receives one map per row with the message, warning view, update
            // flag, sender, type, value and position, plus align and deviceType for voice.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("message", item);
            hashMap.put("popmessage_listview_item_warn",warnImageView);
            hashMap.put("needToUpdateData", needToUpdateData);
            hashMap.put("fromSerialnumber", fromSerialnumber);

            //考勤消息用本地考勤结果替换消息内容
            if ("[SHX520_0084_Cow]".equals(item.getDesc())) {
                try {
                    String context = SHX002COWResult.SHX002COW.getLocalStateData(item.getContextData(),item.getCreateTime()).getString("context");

                    item.setContext(context);
                    hashMap.put("message", item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //图片
            if ("[SHX520_434D_Picture]".equals(item.getDesc())) {
                // The picture URL is the download prefix plus the stored name; the local picture
                // path is written to the shared voiceUrl field, which startRecording also sets.
                String voiceValue = item.getContext();
                String voiceUrl0 = voiceurl + voiceValue;
                final String voiceUrlStr = voiceValue +".png";
                voiceUrl = Environment.getExternalStorageDirectory() + "/" + VellezaConfig.APP_PACKAGE_NAME + "/picture/"+voiceUrlStr;
                hashMap.put("type", "image");
                hashMap.put("value", voiceUrl0);
            } else if ("[SHX520_434B_Voice]".equals(msgType)) {
                //语音
                hashMap.put("type", "voice");
                if (b) {
                    hashMap.put("align", "right");
                } else {
                    hashMap.put("align", "left");
                }
                String voiceValue = item.getUrl();
                String voiceUrl0=voiceValue;
                // An http URL or an absolute local path is used as is; any other value is treated
                // as a server file name and appended to the download prefix.
                if(voiceValue.startsWith("http://")){
                    //http协议
                   if( voiceValue.contains("=")){
                        voiceUrl0=voiceValue.replace("=","=");
                   }

                }else if (!voiceValue.startsWith("/")) {
                    voiceUrl0 = voiceurl + voiceValue;
                }

                // The device type is added only for device types the config reports as supported.
                if(VellezaConfig.SupportDeviceType.isSupportThisDeviceType(VellezaConfig.getCurDevice().DeviceTypeID)){
                    //支持的设备类型需传入设备类型
                    hashMap.put("deviceType",VellezaConfig.getCurDevice().DeviceTypeID);
                }
                hashMap.put("value", voiceUrl0);
            } else {
                hashMap.put("type", "text");
                hashMap.put("value", StringUtil.qj2bj(item.getContext()));
            }
            hashMap.put("position",position+"");
            dataSource.add(hashMap);
            //设置数据源
            message_ConstomTextView.setTag(bitmapUtils);
            // The view is tagged with the shared BitmapUtils before it receives its data.
            message_ConstomTextView.setText(dataSource);

            createDate_TextView.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss",item.getCreateTime()));
            createDate_TextView.setVisibility(View.VISIBLE);
            // The timestamp is hidden when the previous row is from the same sender and at most
            // 30,000 ms older. For example, 10:00:00 then 10:00:25 hides it, and 10:00:31 shows
            // it. INVISIBLE keeps the row height.
            if(position>=1){
                MG_UserMsgM item0 = list.get(position - 1);
                if (item0.getFrom().equals(item.getFrom()) && item.getCreateTime().getTime()-item0.getCreateTime().getTime()<=30000) {
                    createDate_TextView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        public void addItem(MG_UserMsgM userMsgM, int count) {
            // Sets the activity's flag so rows drawn afterwards receive true; the list must be
            // non-null.
            needToUpdateData=true;
            list.add(userMsgM);
            notifyDataSetChanged();
        }

        public void addItems(List<MG_UserMsgM> userMsgMList) {
            list.addAll(userMsgMList);
            notifyDataSetChanged();
        }

        private boolean selectItemView(int index) {
            // The sender flag decides both the layout side and the view type.
            return list.get(index).getIIsSender();
        }

        public void setData(List<MG_UserMsgM> list) {
            // Only swaps the reference; callers call notifyDataSetChanged afterwards. The
            // per-position view cache is kept, and getView checks the side of each cached view.
            this.list = list;
        }
    }

    public static class ViewHolder {

        /**
         * Caches child lookups in a SparseArray stored as the row view's plain tag, so
         * findViewById runs once per id per row view.
         */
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
}

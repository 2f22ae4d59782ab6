/*
 * Keeps one shared push-message connection for the logged-in user over MQTT, alongside a plain TCP
 * socket that gets a 30-second heartbeat and hex-encoded command lines. canReceive finds the
 * broker address, builds or reuses an MqttAndroidClient, connects, and blocks on the shared
 * popSocket monitor until a callback calls notify or 30 s pass. Arriving MQTT messages go into a
 * static offline cache list, and RevMsg drains that list into MG_UserMsgM rows, keeping only
 * senders that are bound devices. The interceptor attached to that list subscribes to,
 * unsubscribes from, or tears down the client's topic. Close resets the socket, the MQTT client,
 * the context and the timer, so getInstance must supply a context again before the next
 * canReceive.
 */
package cc.velleza.zhongxing.s520watch.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.GpsMqttService;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.EasyUIDataGrid;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.UserMsgPackage;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PopSocket {
    /**
     * Static but reassigned by every constructor call, so all code here logs through the logger of
     * the most recently built instance.
     */
    static LogUtil.AndroidLogger Log;

    /**
     * Static socket read by the heartbeat timer, test(), sendMsg() and isSocketConnected();
     * Close() closes it and sets it to null.
     */
    static Socket client;
    /**
     * Sent by test() as the heartbeat line "notih test_connecting" followed by CRLF.
     */
    public static final String testStr = "test_connecting";

    /**
     * Passed with MessageLimitSleepTime to the offline cache list: 250 messages, and 5 * 60 * 1000
     * = 300000 ms, which is five minutes.
     */
    public static final int MaxMessageLimitCount = 250;
    public static final long MessageLimitSleepTime = 5 * 60 * 1000;

    /**
     * Created lazily in canReceive; set to null by Close() and by the interceptor's release path,
     * which makes the next canReceive build a fresh client.
     */
    private MqttAndroidClient mqttAndroidClient;

    /**
     * Static, so it is shared by every instance: messageArrived puts raw messages into it and
     * RevMsg takes the converted ones out.
     */
    private static final OfflineCacheMessageList<MqttCustomMessage> mOfflineCacheMessageList = new OfflineCacheMessageList<>();

    /**
     * 用来mqtt初始化
     */
    private static final PopSocket popSocket = new PopSocket();

    private TimerTask task;

    public final static Map<String, String> UsrMap = new HashMap<>();

    ///存储已经订阅过推送消息的clientid
    private static final HashSet<String> SubscribeTopicSet = new HashSet<>();

    /**
     * Cleared by Close(); nothing else here reads or writes it.
     */
    public String GpsLoginName;

    /**
     * Set by getInstance and nulled by Close(); canReceive needs it for the device id, the client
     * and the broadcasts.
     */
    private Context mContext;
    private String domain;
    private int port;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private String clientId;
    private String key;

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the pattern
     * "yyyy-MM-dd HH:mm:ss" is read and written as UTC whatever the device zone is.
     */
    static final ThreadLocal<SimpleDateFormat> UtcSimpleDateFormatHolder = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };
    @Keep
    public static class MqttCustomMessage {
        public int id;//消息id
        public String from;
        public Date time;
        public String to;
        public String cmd;
        public String type;
        public String data;
    }
    /**
     * Three cases by flag: intercept false subscribes to the clientId topic; intercept true with
     * release false unsubscribes and then disconnects; intercept true with release true tears the
     * client down at once.
     */
    private OfflineCacheMessageList.MessageInterceptor messageInterceptor = new OfflineCacheMessageList.MessageInterceptor() {
        @Override
        void onIntercet(boolean intercept, boolean release) {
            try {
                if (!intercept) {
                    // Subscribes at QoS 2 (exactly once). The topic is added to SubscribeTopicSet
                    // only on success, so after a failed attempt canReceive sees it missing and
                    // tries again.
                    mqttAndroidClient.subscribe(clientId, 2, mContext, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Log.w("mqtt", "订阅 " + clientId + " 的消息");
                            SubscribeTopicSet.add(clientId);
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        }
                    });
                } else {
                    if (!release) {
                        // Disconnecting waits for the broker to confirm the unsubscribe, so the
                        // topic is dropped from the set before the link goes down.
                        mqttAndroidClient.unsubscribe(clientId, mContext, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                Log.w("mqtt", "取消订阅 " + clientId + " 的消息");
                                SubscribeTopicSet.remove(clientId);
                                try {
                                    mqttAndroidClient.disconnect();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            }
                        });
                    }else{
                        // Each teardown step has its own try, so a failing disconnect still lets
                        // unregisterResources run.
                        try {
                            mqttAndroidClient.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mqttAndroidClient.unregisterResources();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // With the client gone, canReceive(true) builds a new one and connects
                        // with a clean session; if that succeeds, Close() shuts everything down
                        // again.
                        mqttAndroidClient = null;
                        if (canReceive(true)) {
                            Close();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The cache list is static, so each new instance replaces the list's interceptor with its own
     * and reapplies the same limits.
     */
    public PopSocket() {
        Log = LogUtil.getLogger(this);
        netHelper = NetHelper.getInstance();
        mOfflineCacheMessageList.setMaxMessageCountLimit(MaxMessageLimitCount, MessageLimitSleepTime);
        mOfflineCacheMessageList.setMessageInterceptor(messageInterceptor);
    }

    /**
     * The Date deserializer throws for objects or arrays and returns null for strings it can't
     * parse. The serializer writes an empty string for a null Date.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    if (!(json instanceof JsonPrimitive)) {
                        throw new JsonParseException("The date should be a string value");
                    }
                    try {
                        return UtcSimpleDateFormatHolder.get().parse(json.getAsString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            })
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    String value = src == null ? "" : UtcSimpleDateFormatHolder.get().format(src);
                    return new JsonPrimitive(value);
                }
            })
            .create();


    /**
     * Overwrites the context on the shared instance on every call. The constructor is public, but
     * static state and the popSocket monitor still tie all instances together.
     */
    public static PopSocket getInstance(Context context) {
        popSocket.mContext = context;
        return popSocket;
    }

    private NetHelper netHelper;

    /**
     * Guards startTimer so only one timer runs; stopTimer resets it.
     */
    private boolean isRunning = false;
    private Timer mTimer = null;

    /**
     * time is the start timestamp for the login check. The daemon task runs at once and then every
     * 30 s. The first tick more than 60000 ms after time, with VellezaConfig.is_ServiceSocket
     * still false, calls Close(). For example, if time is T, the tick near T+60 s triggers only if
     * it lands past 60000 ms; otherwise the T+90 s tick does.
     */
    private void startTimer(final long time) {
        if (isRunning == false) {
            isRunning = true;
            mTimer = new Timer(true);
            task = new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    long ws = now - time;
                    if (ws > 1000 * 60 && !VellezaConfig.is_ServiceSocket) {//超时退出
                        Log.e("Gps平台登录", "登录超时");
                        Close();
                    }
                    try {
                        if (client != null) {
                            client.sendUrgentData(0xFF);//发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
                            System.out.println("service is normal！");
                        }
                    } catch (IOException e) {
                        // A failed urgent-data write marks the service socket down before closing,
                        // which also stops the test() call below on this tick.
                        VellezaConfig.is_ServiceSocket = false;
                        System.out.println("服务端socket异常，连接断开！");
                        e.printStackTrace();
                        Close();
                    }
                    if (VellezaConfig.is_ServiceSocket) {
                        test();
                    }
                }
            };
            // Zero delay and a 30000 ms period; fixed-rate means late runs are made up.
            mTimer.scheduleAtFixedRate(task, 0, 30 * 1000);
        }
    }

    /**
     * Cancels both the Timer and the task and clears the flag, so a later startTimer can schedule
     * again.
     */
    private void stopTimer() {
        isRunning = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }


    /**
     * Synchronized so concurrent callers tear down one at a time. Unsubscribe, close, disconnect
     * and unregister each sit in their own try, so one failure doesn't skip the rest. The finally
     * block clears the fields and stops the timer even when the socket close throws.
     */
    public synchronized void Close() {
        lastStr = null;
        try {
            if (client != null) client.close();
            if(mqttAndroidClient != null) {
                try {
                    mqttAndroidClient.unsubscribe(clientId, mContext,null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(mqttAndroidClient != null) {
                        mqttAndroidClient.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(mqttAndroidClient != null) {
                        mqttAndroidClient.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mqttAndroidClient.unregisterResources();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("Close()", e);
        } finally {
            client = null;
            GpsLoginName = null;
            mContext = null;
            mqttAndroidClient = null;
            stopTimer();
        }
    }

    /**
     * Returns whether the MQTT client ends up connected. It first sets is_ServiceSocket to false.
     * With no current user it cancels the OPTION 1 alarm, broadcasts OPTION 2, marks
     * PopMessageService as not running, and returns false.
     */
    public boolean canReceive(boolean clearSession) {
        try {
            VellezaConfig.is_ServiceSocket = false;
            VellezaUser user = VellezaConfig.getCurUser();
            if(user == null) {
                if(mContext != null) {
                    Intent intentm = new Intent(XSKSystemBroadcastReceiver.ACTION);
                    intentm.putExtra("OPTION", 1);
                    RunningTaskUtils.cancelTimerAlarmTask(mContext, intentm);
                    Intent intent = new Intent(XSKSystemBroadcastReceiver.ACTION);
                    intent.putExtra("OPTION", 2);
                    mContext.sendBroadcast(intent);
                    PopMessageService.isRunning = false;
                }
                return false;
            }
            // The broker address is fetched only while the field is null. The callback fills it
            // from the "d.url" member of the response, or on failure from the stored MqttUri
            // config value. If the field is still empty after invoke returns, this waits 5 s and
            // returns false so the caller can retry.
            if(mqttServiceUri == null) {
                netHelper.invoke(Api.getApi(Api.GetUrl), true, "", GpsMqttService.class, new HttpCallback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            JsonObject obj = response.body();
                            mqttServiceUri = obj.getAsJsonObject("d").get("url").getAsString();
                            if (!TextUtils.isEmpty(mqttServiceUri)) {
                                VellezaConfig.put(VellezaConfig.Config.MqttUri, mqttServiceUri);
                            }
                        }catch (Exception e){
                            onFailure(call,e);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.e("canReceive()", "获取mqtt服务uri失败");
                        if (t != null) {
                            t.printStackTrace();
                        }
                        mqttServiceUri = VellezaConfig.get(VellezaConfig.Config.MqttUri, String.class);
                    }
                });
                if (TextUtils.isEmpty(mqttServiceUri)) {
                    SystemClock.sleep(1000 * 5);
                    return false;
                }
            }
            if (mqttAndroidClient == null) {
                String deviceid = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                // For example, login "abc", device id "123" and package "a.b" give
                // "U_abc_123_a.b", which becomes "U_abc_123_a^b" after every dot is replaced.
                clientId = String.format("U_%s_%s_%s",user.getLoginName(), deviceid, mContext.getPackageName());
                clientId = clientId.replaceAll("\\.", "^");
                mqttAndroidClient = new MqttAndroidClient(mContext, "tcp://" + mqttServiceUri, clientId);
            } else {
                // A connected client that is already reused only makes sure its topic is
                // subscribed and returns true. If the client is disconnected, or isConnected
                // throws, control falls through and the same client is connected again.
                try {
                    if (mqttAndroidClient.isConnected()) {
                        if(!SubscribeTopicSet.contains(clientId)) {
                            if(!messageInterceptor.isNeedIntercept()) {
                                messageInterceptor.onIntercet(false, false);
                            }
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The callback is set on every connect attempt. connectionLost wakes any thread
            // waiting on popSocket.
            mqttAndroidClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    synchronized (popSocket) {
                        popSocket.notify();
                    }
                }

                @Override
                public synchronized void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    try {
                        mOfflineCacheMessageList.put(
                                new OfflineCacheMessageList.MessageHandler<MqttCustomMessage, MqttMessage>(message) {
                                    @Override
                                    public MqttCustomMessage handle() {
                                        try {
                                            String result = new String(originalMessage.getPayload(), "UTF-8");
                                            MqttCustomMessage message = gson.fromJson(result, MqttCustomMessage.class);
                                            message.id = originalMessage.getId();
                                            Log.w("mqtt", "接收到推送消息:" + result);
                                            //如果是用户消息
                                            if ("UserMsgPush".equals(message.cmd)) {
                                                return message;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }
                                }
                                , 1200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }
            });

            // The username is "U_" plus the login name, and the password is the user's password.
            // Automatic reconnect is on, the clean-session flag comes from the caller, the connect
            // timeout is 50 s and the keep-alive is 90 s.
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(String.format("U_%s",user.getLoginName()));
            options.setPassword(user.getPassWord().toCharArray());
            options.setAutomaticReconnect(true);
            options.setCleanSession(clearSession);
            options.setConnectionTimeout(50);
            options.setKeepAliveInterval(90);
            // Connects asynchronously; success and failure both notify the popSocket monitor so
            // the wait below ends early.
            mqttAndroidClient.connect(options, mContext, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    synchronized (popSocket) {
                        popSocket.notify();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("canReceive()", "mqtt连接失败:" + exception);
                    synchronized (popSocket) {
                        popSocket.notify();
                    }
                }
            });
            // Waits at most 30000 ms; wait releases the monitor, so the callbacks can take it to
            // call notify.
            synchronized (popSocket) {
                popSocket.wait(1000 * 30);
            }
            // The result comes from the client's own state after the wait, not from which callback
            // fired. Only a session that keeps state (clearSession false) subscribes here, and
            // only when the topic is not already in the set and no interception is pending.
            boolean isConnected = false;
            try {
                isConnected = mqttAndroidClient.isConnected();
                if (!isConnected) {
                    return isConnected;
                }
                Log.w("canReceive()", "mqtt连接成功");
                if (!clearSession) {
                    if(!SubscribeTopicSet.contains(clientId)) {
                       if(!messageInterceptor.isNeedIntercept()) {
                           messageInterceptor.onIntercet(false, false);
                       }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isConnected;
        } catch (Exception e) {
            Log.e("canReceive()", e);
        }
        return false;
    }

    /**
     * Sends a "Login" package whose parameters are, in order, token, code, typekey and type. The
     * return value is always null.
     */
    UserMsgPackage login(String token, String code, String typekey, String type) {
        UserMsgPackage ump;
        ump = new UserMsgPackage();
        ump.setCMD("Login");
        ArrayList<String> Parameters = new ArrayList<>();
        Parameters.add(token);
        Parameters.add(code);
        Parameters.add(typekey);
        Parameters.add(type);
        ump.setParameters(Parameters);
        sendMsg(ump);
        return null;
    }

    /**
     * A socket counts as connected only if it is non-null, not closed and reports itself
     * connected.
     */
    public boolean isSocketConnected() {
        if (client == null) return false;
        else if (client.isClosed()) return false;
        return client.isConnected();
    }

    /**
     * The listener parses each message's data into rows and appends them to data. The finally
     * block resets eudg so rows from one message never carry into the next. After that, when the
     * interceptor still needs to intercept, the method waits 3 s.
     */
    public EasyUIDataGrid<MG_UserMsgM> RevMsg() {
        Log.d("RevMsg()", "开始获取推送消息");
        final EasyUIDataGrid<MG_UserMsgM> eudg = new EasyUIDataGrid<>();
        try {
            final List<MG_UserMsgM> data = new ArrayList<>();
            eudg.setRows(null);
            eudg.setTotal(0);
            data.clear();
            mOfflineCacheMessageList.get(new OfflineCacheMessageList.OnAddFinishListener<MqttCustomMessage>() {
                @Override
                public void onFinished(List<MqttCustomMessage> list) {
                    for (MqttCustomMessage msg : list) {
                        if (!TextUtils.isEmpty(msg.data)) {
                            try {
                                eudg.setValue(new JSONObject(msg.data), MG_UserMsgM.class);
                                if (eudg.rows != null) data.addAll(eudg.rows);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                eudg.setRows(null);
                                eudg.setTotal(0);
                            }
                        }
                    }
                }
            });
            if(messageInterceptor.isNeedIntercept()){
                SystemClock.sleep(1000 * 3);
            }

            if (data.size() > 0) {


                // With no bound devices it returns eudg as the finally block left it: null rows
                // and a total of 0.
                List<Device_Bind> list = VellezaConfig.getList(VellezaConfig.Config.DeviceBinds, Device_Bind.class);
                if (list == null || list.size() == 0) return eudg;

                HashSet<String> serial = new HashSet<>();
                for (Device_Bind device : list) {
                    serial.add(device.Serialnumber);
                }

                // Keeps only messages whose From is a bound serial. For example, with serials {A,
                // B} and messages from A and C, the one from C is removed and the total becomes 1.
                int size = data.size();
                List<MG_UserMsgM> temp = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    MG_UserMsgM m = data.get(i);
                    if (!serial.contains(m.From)) {
                        temp.add(m);
                    }
                }
                data.removeAll(temp);

            }
            eudg.setTotal(data.size());
            eudg.setRows(data);


        } catch (Exception e) {
            Log.e("RevMsg()", e);
        }

        return eudg;
    }

    /**
     * println adds a line separator after the CRLF already in msg. PrintWriter reports write
     * errors through checkError rather than by throwing, so the catch covers getOutputStream
     * failing.
     */
    private void test() {
        if (client != null) {
            try {
                PrintWriter pw = new PrintWriter(client.getOutputStream());
                String msg = "notih " + testStr + "\r\n";
                pw.println(msg);
                pw.flush();
                Log.i("testStr", "socket teststr is send");
            } catch (IOException e) {
                Close();
                Log.e("test()", e);
            }

        }
    }

    /**
     * Builds text such as {CMD:"X",Parameters:["p1","p2"]}, with unquoted keys and each parameter
     * wrapped in quotes as is. The UTF-8 bytes are hex-encoded and sent as a "notiv " line.
     * Returns null.
     */
    UserMsgPackage sendMsg(UserMsgPackage ump) {
        Log.d("sendMsg()", "UserMsgPackage=" + ump);

        String str = null;
        try {
            str = "{CMD:\"" + ump.CMD + "\",Parameters:[";
            int count = ump.getParameters().size();
            for (int i = 0; i < count; i++) {
                if (i != 0) str += ",";
                str += "\"" + ump.getParameters().get(i) + "\"";
            }
            str += "]}";
            byte[] bytes = str.getBytes("utf-8");

            str = "notiv " + bytesToHexString(bytes) + "\r\n";

            PrintWriter pw = new PrintWriter(client.getOutputStream());
            pw.println(str);
            pw.flush();
            Log.d("sendMsg()", "Send message success!");
        } catch (IOException e) {
            Log.e("sendMsg()", e);
        }
        return null;
    }

    /**
     * Gives two lowercase hex digits per byte, and null for a null or empty array. For example,
     * byte -1 masks to 255 and gives "ff"; byte 10 gives "a", padded to "0a".
     */
    String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reset to null by Close().
     */
    String lastStr = null;
    private long lastGetData = 0;

    private long starttime = 0;

    private String mqttServiceUri;

    /**
     * Gives the index in the uppercase digit set, for example 'B' gives 11.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Upper-cases first, so lowercase output from bytesToHexString is read back correctly. It
     * reads length / 2 pairs, so an odd trailing character is ignored; for example "0aff" gives
     * bytes 0x0A and 0xFF. Null or empty input gives null.
     */
    public synchronized byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of each pair is the high nibble, shifted left by 4 and OR-ed
            // with the second.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
}

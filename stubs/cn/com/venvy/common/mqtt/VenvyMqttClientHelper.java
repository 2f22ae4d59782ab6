/*
 * Stand-in for the cn.com.venvy SDK's VenvyMqttClientHelper: one Eclipse Paho (mqttv3) client per
 * process that connects to the SDK's broker, subscribes the topics of each tag (again after a
 * reconnect), and hands each message, as the Bundle string "msgInfo", to the observers on the main
 * thread. The broker is the system property venvy.mqtt.server (default
 * tcp://mqtt.sdk-host.example:1883), so that a run can point it at a local broker.
 */
package cn.com.venvy.common.mqtt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.com.venvy.Platform;
import cn.com.venvy.common.observer.VenvyObservable;
import cn.com.venvy.common.observer.VenvyObserver;

public class VenvyMqttClientHelper extends VenvyObservable {
    private static final String MESSAGE_KEY = "mqtt_message";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static VenvyMqttClientHelper sInstance;

    private final Platform mPlatform;
    private final String mClientId = MqttAsyncClient.generateClientId();
    private final Map<String, String[]> mTopics = new HashMap<>();
    private final Map<String, int[]> mQos = new HashMap<>();
    private MqttAsyncClient mClient;

    private VenvyMqttClientHelper(Platform platform) {
        mPlatform = platform;
    }

    public static synchronized VenvyMqttClientHelper getInstance(Platform platform) {
        if (sInstance == null) {
            sInstance = new VenvyMqttClientHelper(platform);
        }
        return sInstance;
    }

    public String getClientId() {
        return mClientId;
    }

    public void addObserver(VenvyObserver observer) {
        addObserver(MESSAGE_KEY, observer);
    }

    public void removeObserver(VenvyObserver observer) {
        removeObserver(MESSAGE_KEY, observer);
    }

    /** Subscribes the tag's topics, connecting first when no connection is made yet. */
    public synchronized void subscribeAndConnect(String tag, String[] topics, int[] qos) {
        mTopics.put(tag, topics);
        mQos.put(tag, qos);
        try {
            if (mClient == null) {
                connect();
            } else if (mClient.isConnected()) {
                mClient.subscribe(topics, qos);
            }
        } catch (MqttException e) {
            report(e);
        }
    }

    /** Drops the tag's topics; the connection closes when no tag is left. */
    public synchronized void destory(String tag) {
        String[] topics = mTopics.remove(tag);
        mQos.remove(tag);
        if (mClient == null) {
            return;
        }
        try {
            if (mTopics.isEmpty()) {
                MqttAsyncClient client = mClient;
                mClient = null;
                client.disconnectForcibly(0, 100, client.isConnected());
                client.close();
            } else if (topics != null && mClient.isConnected()) {
                mClient.unsubscribe(topics);
            }
        } catch (MqttException e) {
            report(e);
        }
    }

    private void connect() throws MqttException {
        final MqttAsyncClient client = new MqttAsyncClient(
                System.getProperty("venvy.mqtt.server", "tcp://mqtt.sdk-host.example:1883"),
                mClientId, new MemoryPersistence());
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                synchronized (VenvyMqttClientHelper.this) {
                    if (mClient != client) {
                        return;
                    }
                    try {
                        for (String tag : mTopics.keySet()) {
                            client.subscribe(mTopics.get(tag), mQos.get(tag));
                        }
                    } catch (MqttException e) {
                        report(e);
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                final Bundle bundle = new Bundle();
                bundle.putString("msgInfo", new String(message.getPayload(), StandardCharsets.UTF_8));
                MAIN.post(() -> notifyObservers(MESSAGE_KEY, bundle));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
            }

            @Override
            public void onFailure(IMqttToken token, Throwable cause) {
                report(cause);
            }
        });
        mClient = client;
    }

    private void report(Throwable cause) {
        if (mPlatform != null) {
            mPlatform.getReport().report(getClass().getName(),
                    cause instanceof Exception ? (Exception) cause : new Exception(cause));
        }
    }
}

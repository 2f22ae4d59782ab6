/*
 * Runs one RFCOMM connection at a time on a background thread and reports what happens to it as
 * broadcasts. Messages arrive on a main-looper handler, which calls the synchronized connect and
 * disconnect. Connect cancels the current ConnectionThread before starting a new one, so the field
 * holds at most one thread. The thread announces connecting, then either failure or success, and
 * announces the disconnect when its read loop ends. Cancel closes the socket from the caller's
 * thread, which unblocks a pending connect or read so the thread can finish.
 */
package cc.velleza.zhongxing.s520watch.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Keeps one Bluetooth (serial port profile) connection to the watch, for the anti-lost alarm.
 * Bound clients talk to it through a Messenger: {@link #MSG_CONNECT} with the BluetoothDevice
 * under "device" in the data connects (dropping any earlier connection), {@link #MSG_DISCONNECT}
 * drops the connection. Results are broadcast with the device under {@link #EXTRA_DEVICE}:
 * {@link #ACTION_BLUETOOTH_CONNECTED}, {@link #ACTION_BLUETOOTH_CONNECT_FAIL},
 * {@link #ACTION_BLUETOOTH_DISCONNECT} (also when the watch goes out of range), and
 * {@link #ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE} with the new state under "state".
 */
public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";
    private static final String PREFIX = "cc.velleza.zhongxing.s520watch.";
    public static final String ACTION_BLUETOOTH_CONNECTED = PREFIX + "ACTION_BLUETOOTH_CONNECTED";
    public static final String ACTION_BLUETOOTH_DISCONNECT = PREFIX + "ACTION_BLUETOOTH_DISCONNECT";
    public static final String ACTION_BLUETOOTH_CONNECT_FAIL = PREFIX + "ACTION_BLUETOOTH_CONNECT_FAIL";
    public static final String ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE = PREFIX + "ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE";
    public static final String EXTRA_DEVICE = "device";

    public static final int MSG_CONNECT = 4081;
    public static final int MSG_DISCONNECT = 4082;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** The serial port profile. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The handler runs on the main thread, so connect and disconnect requests are handled one at a
     * time, in the order they arrive.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT:
                    // The device is read under the literal key "device", the same text as
                    // EXTRA_DEVICE; a message with no data or no device is dropped.
                    BluetoothDevice device = msg.getData() == null ? null : (BluetoothDevice) msg.getData().getParcelable("device");
                    if (device != null) {
                        connect(device);
                    }
                    break;
                case MSG_DISCONNECT:
                    disconnect();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    /**
     * Thread of the current connection, or null; it is replaced and cleared only under the
     * service's lock, in connect and disconnect.
     */
    private ConnectionThread connection;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Closing the socket here ends the connection thread, so no link outlives the service.
        disconnect();
        super.onDestroy();
    }

    private synchronized void connect(BluetoothDevice device) {
        // Cancelling first keeps two sockets from ever being open at once; the old thread, or its
        // cancel, still sends the old connection's closing broadcasts.
        disconnect();
        connection = new ConnectionThread(device);
        connection.start();
    }

    private synchronized void disconnect() {
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
    }

    private void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE, device);
        sendBroadcast(intent);
    }

    private void broadcastState(BluetoothDevice device, int state) {
        Intent intent = new Intent(ACTION_BLUETOOTH_CONNECTION_STATE_CHANGE);
        intent.putExtra(EXTRA_DEVICE, device);
        intent.putExtra("state", state);
        sendBroadcast(intent);
    }

    /** Connects, then reads until the link breaks or is cancelled. */
    private class ConnectionThread extends Thread {
        private final BluetoothDevice device;
        /**
         * Volatile because the connection thread sets it while cancel reads it from the caller's
         * thread.
         */
        private volatile BluetoothSocket socket;
        private volatile boolean cancelled;
        private boolean connected;

        ConnectionThread(BluetoothDevice device) {
            super(TAG);
            this.device = device;
        }

        @Override
        public void run() {
            broadcastState(device, STATE_CONNECTING);
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // A device discovery in progress slows an RFCOMM connect, so discovery is
                    // stopped first.
                    adapter.cancelDiscovery();
                }
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (Exception e) {
                Log.w(TAG, "connect failed: " + device.getAddress(), e);
                close();
                // A failure caused by cancel is not reported here, because cancel has already
                // broadcast the disconnect.
                if (!cancelled) {
                    broadcastState(device, STATE_NONE);
                    broadcast(ACTION_BLUETOOTH_CONNECT_FAIL, device);
                }
                return;
            }
            // The connect succeeded even though cancel ran during it; cancel already announced the
            // end, so the socket is only closed.
            if (cancelled) {
                close();
                return;
            }
            connected = true;
            broadcastState(device, STATE_CONNECTED);
            broadcast(ACTION_BLUETOOTH_CONNECTED, device);
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[256];
                // read returns -1 at end of stream and throws once the socket is closed, so either
                // a lost link or cancel ends the loop.
                while (!cancelled && in.read(buffer) >= 0) {
                    // The watch's data is not used; reading only notices when the link breaks.
                }
            } catch (IOException e) {
                Log.i(TAG, "connection lost: " + device.getAddress());
            }
            close();
            broadcastState(device, STATE_NONE);
            broadcast(ACTION_BLUETOOTH_DISCONNECT, device);
        }

        void cancel() {
            cancelled = true;
            // Read before close, because closing makes a connected run thread leave its read loop
            // and announce the end itself.
            boolean wasConnected = connected;
            close();
            if (!wasConnected) {
                // Not yet connected: no read loop will announce the end, so say it here.
                broadcastState(device, STATE_NONE);
                broadcast(ACTION_BLUETOOTH_DISCONNECT, device);
            }
        }

        private void close() {
            BluetoothSocket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

package cc.velleza.zhongxing.s520watch.bluetooth;

/**
 * Declared by the map pages beside {@link BluetoothService}; the pages follow the Bluetooth
 * events through their own broadcast receiver, so this holds nothing.
 */
public class BluetoothEventManager {
}

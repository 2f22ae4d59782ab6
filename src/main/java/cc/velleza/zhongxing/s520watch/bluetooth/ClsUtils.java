package cc.velleza.zhongxing.s520watch.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bonding calls of BluetoothDevice that are reached by reflection, as the framework hides some
 * of them.
 */
public class ClsUtils {

    /**
     * Starts pairing with the device; true when pairing began.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }

    /**
     * Cancels the device's bond, so it is no longer paired with this phone; true when the
     * request was accepted. The result arrives as ACTION_BOND_STATE_CHANGED with BOND_NONE.
     */
    public static boolean cancelBondProcess(Class<?> btClass, BluetoothDevice device) throws Exception {
        Method removeBond = btClass.getMethod("removeBond");
        return (Boolean) removeBond.invoke(device);
    }
}

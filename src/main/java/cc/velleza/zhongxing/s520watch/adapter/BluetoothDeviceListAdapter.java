/*
 * Shows the devices held in its own list as plain TextView rows; positions serve as item ids.
 */
package cc.velleza.zhongxing.s520watch.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth devices, one row each with the device's name (its address when it has none).
 */
public class BluetoothDeviceListAdapter extends BaseAdapter {
    private final Context context;
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    public BluetoothDeviceListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a TextView made here; the 12dp padding, converted to pixels
        // for the screen, is set once when the row is created.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row.setPadding(pad, pad, pad, pad);
        }
        BluetoothDevice device = devices.get(position);
        // When getName returns null, the row shows the hardware address instead.
        row.setText(device.getName() != null ? device.getName() : device.getAddress());
        return row;
    }
}

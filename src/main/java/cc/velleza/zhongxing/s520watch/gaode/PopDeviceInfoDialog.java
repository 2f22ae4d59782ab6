/*
 * A dialog that shows a watch's address, its power level and icons for power state and location
 * type, built from the popupwindow_deviceinfo layout when the dialog is created.
 */
package cc.velleza.zhongxing.s520watch.gaode;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;

/**
 * 腕表信息pop对话框
 */
@SuppressWarnings("ResourceType")
public class PopDeviceInfoDialog extends Dialog {
    /**
     * Kept from either constructor for use by the dialog's own code.
     */
    private Context context;
    private TextView pop_device_address, pop_device_power;
    private ImageView pop_device_power_state, pop_device_loc_type;

    public PopDeviceInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PopDeviceInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViews, since findViewById searches the dialog's
        // content view.
        setContentView(R.layout.popupwindow_deviceinfo);
        findViews();
        initData();
    }

    private void findViews() {
        pop_device_address = (TextView) findViewById(R.id.pop_device_address);
        pop_device_power = (TextView) findViewById(R.id.pop_device_power);
        pop_device_power_state = (ImageView) findViewById(R.id.pop_device_power_state);
        pop_device_loc_type = (ImageView) findViewById(R.id.pop_device_loc_type);
    }
    /**
     * Runs after findViews, so it can use the four view fields that are already looked up.
     */
    private void initData() {

    }
}

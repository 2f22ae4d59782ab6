package cc.velleza.zhongxing.s520watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.velleza.zhongxing.s520watch.R;

/**
 * 添加手表: scans the QR code of the watch to add and binds it in BindDeviceActivity, which gets
 * the serial read as the extra "Code". The bind button goes there directly, to type the serial.
 */
public class ScanningBindDeviceActivity1 extends CaptureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View btn_bind = findViewById(R.id.btn_bind);
        btn_bind.setVisibility(View.VISIBLE);
        btn_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCodeRead(null);
            }
        });
    }

    @Override
    protected void onCodeRead(String code) {
        startNewActivityPageToggle(new Intent(context, BindDeviceActivity.class).putExtra("Code", code));
        finish();
    }
}

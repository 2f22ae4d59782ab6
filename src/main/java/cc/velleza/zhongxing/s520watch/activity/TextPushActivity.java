/*
 * Sends a text message to the currently selected device. send checks that the device is known and
 * online and that the text is not empty. It then runs the SHX520SendTextMsg request through
 * mApiExcutor on a new thread with the device serial number and the text. The response shows a
 * success or failure toast and clears the input on success.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class TextPushActivity extends BaseActivity {
    private ImageButton imageButton_return;
    private EditText et_textpush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_textpush);
        initViews();
        registerListeners();
    }

    public void send(View view) {
        final Device device = VellezaConfig.getCurDevice();
        logger.e(TAG, "send " + device);
        // A missing device, a missing last location or IsOnline false all stop here with the
        // offline toast, before the text is read.
        if (device == null || device.LastLocation == null || device.LastLocation.IsOnline == false) {

            ToastUtil.showToastCenter(context, R.string.device_isonline);
        } else {
            // Read once and held final, so the request sends exactly the text checked here even if
            // the field changes afterwards.
            final String text = et_textpush.getText().toString();
            // Empty input shows the generic failure toast and sends nothing.
            if (TextUtils.isEmpty(text)) {
                ToastUtil.show(context, R.string.tips_data_operation_fail);

                return;
            }
            mApiExcutor.excuteOnNewThread(Api.SHX520SendTextMsg, new ApiAction<String>() {
                @Override
                public String request(int actionFlag) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
                    params.put("text", text);

                    // request only builds the parameters and makes the call; success or failure is
                    // read later from retValue in response.
                    String result = mNetHelper.invoke(actionFlag, params, String.class, context);

                    return result;
                }

                @Override
                public void response(ReturnValue retValue) {
                    if (retValue.isSuccess) {
                        ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_success));
                        // The field is cleared only on success, so the text of a failed send stays
                        // available to resend.
                        et_textpush.setText("");
                    } else {
                        ToastUtil.show(context, context.getResources().getString(R.string.tips_data_operation_fail));
                    }
                }
            }, null);
        }
    }

    @Override
    protected void initViews() {
        imageButton_return = (ImageButton) findViewById(R.id.ib_back);
        et_textpush = (EditText) findViewById(R.id.et_textpush);
    }

    @Override
    protected void registerListeners() {
        imageButton_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // Tints the status bar with the tab background color at the alpha held by mAlpha.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }
}

/*
 * Lets the user bind a watch by its serial number, which may arrive prefilled in the "Code" intent
 * extra, while a toolbar button toggles the flashlight. The flashlight manager is created in
 * onCreate before initToolbar reads its state, set up again in each onResume and released in each
 * onPause. Pressing the bind button checks the serial, sends a bind request for the stored current
 * user, and maps the server's result code to a dialog through showBindResultDialog. Closing that
 * dialog always finishes the activity; only a successful bind also broadcasts the new device and
 * opens MainActivity.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.ApiService;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.FlashLightManager;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import retrofit2.Call;

public class BindDeviceActivity extends BaseActivity {

    private EditText et_serialnumber;
    private FlashLightManager mFlashLightManager;
    private VellezaUser user;
    /**
     * Toolbar button sizes as {width, height}: row 0 is used while the flashlight is off and row 1
     * while it is on, so the two icons can have different sizes.
     */
    int[][] Size = new int[][]{{30, 56}, {32, 72}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        // Must exist before initToolbar runs, because initToolbar asks it for the flash state to
        // pick the first icon and size.
        mFlashLightManager = new FlashLightManager(getApplication());
        initToolbar();
        et_serialnumber = (EditText) findViewById(R.id.et_serialnumber);
        et_serialnumber.setText(getIntent().getStringExtra("Code"));
        user = VellezaConfig.get(VellezaConfig.Config.CurUser, VellezaUser.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with release in onPause, so init and release run once each per foreground cycle.
        mFlashLightManager.init();
    }

    @Override
    protected void setStatusBar() {
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(BindDeviceActivity.this, mStatusBarColor, mAlpha);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mFlashLightManager.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    protected void initToolbar() {
        TextView tv_title = (TextView) findViewById(R.id.textView_title);
        tv_title.setText(R.string.bind_device);
        final ImageButton btn_right = (ImageButton) findViewById(R.id.imageButton_setting);
        tv_title.setText(R.string.bind_device);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setImageResource(mFlashLightManager.isTurnOnFlash() ? R.drawable.flashlight_top_click : R.drawable.flashlight_top);
        int[] size = mFlashLightManager.isTurnOnFlash() ? Size[1] : Size[0];
        btn_right.getLayoutParams().width = size[0];
        btn_right.getLayoutParams().height = size[1];
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a device without flash support the click does nothing, and the icon and size
                // stay as they are.
                if (mFlashLightManager.isSupportFlash()) {
                    if (mFlashLightManager.isTurnOnFlash()) {
                        mFlashLightManager.turnOff();
                    } else {
                        mFlashLightManager.turnOn();
                    }
                    // The state is read again after toggling rather than assumed, so the icon and
                    // size follow whatever the manager now reports.
                    int[] size = mFlashLightManager.isTurnOnFlash() ? Size[1] : Size[0];
                    btn_right.getLayoutParams().width = size[0];
                    btn_right.getLayoutParams().height = size[1];
                    btn_right.setImageResource(mFlashLightManager.isTurnOnFlash() ? R.drawable.flashlight_top_click : R.drawable.flashlight_top);
                }
            }
        });
    }

    @Override
    protected void registerListeners() {

    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_bind: {
                final String serialnumber = et_serialnumber.getText().toString();
                // The serial must be exactly 14 digits with a nonzero first digit:
                // "12345678901234" passes, while "01234567890123" or a 13-digit value is rejected
                // before any request.
                if (TextUtils.isEmpty(serialnumber) || !serialnumber.matches("[1-9][0-9]{13}")) {
                    ToastUtil.show(context, R.string.hint_intput_correct_serinumber);
                    return;
                }
                mApiExcutor.excuteWithRetrofit(Api.R_BindDevice_V3, new ApiAction(context) {

                    @Override
                    public Call request(String url, @ApiService Class findReturnClass, HttpCallback responseCallback) {
                        // The String.class given here matches response, which casts rv.result to
                        // String.
                        responseCallback.setResultParseSetting(false, String.class);
                        String loginName = user.getLoginName();
                        // The body is a single-quoted JSON-like string; Name joins login and
                        // serial with an underscore, e.g. login "user1" and serial
                        // "12345678901234" give "user1_12345678901234", and UserAuthorizationP is
                        // sent empty.
                        return mNetHelper.invoke(
                                url,
                                false,
                                String.format("{'LoginName':'%s','Serialnumber':'%s','Name':'%s','UserAuthorizationP':'%s'}",
                                        loginName,serialnumber, loginName + "_" + serialnumber, ""),
                                findReturnClass,
                                responseCallback);
                    }

                    @Override
                    public boolean isSuccessed(Object result) {
                        // Results starting with 6 or with 7 both count as success, and response
                        // shows the same success dialog with action 6 for either.
                        return result!=null &&
                                (result.toString().startsWith("6") || result.toString().startsWith("7"));
                    }

                    @Override
                    public void response(final ReturnValue rv) {
                        if (rv.isSuccess) {
                            showBindResultDialog(6, getString(R.string.tips_bind_successed), serialnumber);
                            return;
                        }
                        // A failure is classified by the first character of the result: codes 2 to
                        // 5 each get their own message and an ok_action equal to the code, and
                        // showBindResultDialog only uses that value to tell 6 apart from the rest.
                        final String reslt = (String) rv.result;
                        if (reslt != null) {
                            CharSequence title = "";
                            int ok_action = 1;
                            switch(reslt.charAt(0)) {
                                case '2':
                                    ok_action = 2;
                                    title = getString(R.string.tips_user_not_exist);
                                    break;
                                case '3':
                                    title = getString(R.string.tips_device_not_exist);
                                    ok_action = 3;
                                    break;
                                case '4':
                                    title = getString(R.string.tips_the_device_has_bound);
                                    ok_action = 4;
                                    break;
                                case '5':
                                    ok_action = 5;
                                    String loginUser = null;
                                    String tips = getString(R.string.tips_the_device_has_bound_by_other);
                                    try {
                                        // The text after the first comma is taken as the other
                                        // user's login name. With no comma, no name is taken.
                                        int index = reslt.indexOf(",");
                                        loginUser = index < 0 ? null : reslt.substring(index+1);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    if(TextUtils.isEmpty(loginUser)){
                                        // With no name in the reply, a name cached by an earlier
                                        // code-5 reply for the same serial is reused; a name in
                                        // the reply replaces the cached one, keyed by serial
                                        // number.
                                        loginUser = VellezaApplication.getInstance().MainGuardianDevcieBindMap.get(serialnumber);
                                    }else{
                                        VellezaApplication.getInstance().MainGuardianDevcieBindMap.put(serialnumber,loginUser);
                                    }
                                    // Replaces "@" in the tip with the other user's login name in
                                    // colour, or with an empty string when no name is known.
                                    title = StringUtil.replaceStrWithColorText(tips,"@",TextUtils.isEmpty(loginUser)?"":loginUser, 0xFF22B14C);
                                    break;
                                default:
                                    // 未知结果码不提示
                                    return;
                            }
                            showBindResultDialog(ok_action, title, serialnumber);
                        } else {
                            // A failed reply with no result text gets the same generic error
                            // dialog as onError.
                            showBindResultDialog(-1, getString(R.string.tips_bind_fail_with_error), serialnumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showBindResultDialog(-1, getString(R.string.tips_bind_fail_with_error), serialnumber);
                    }
                  }
                );
                break;
            }
        }
    }

    /**
     * ret decides what OK does: 6 broadcasts the bound serial and opens MainActivity before
     * finishing, while any other value, including -1 for errors, just finishes.
     */
    private void showBindResultDialog(final int ret, final CharSequence message, final String serialnumber) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bind_device)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        if (ret == 6) {
                            // The serial travels in the "WillToAddDevice" extra of an
                            // ACTION_ADD_DEVICE broadcast.
                            Intent addDevice = new Intent(MainActivity.ACTION_ADD_DEVICE);
                            addDevice.putExtra("WillToAddDevice", serialnumber);
                            sendBroadcast(addDevice);
                            Intent join = new Intent(context,MainActivity.class);
                            startNewActivityPageToggle(join);
                        }
                        finish();
                    }
                })
                .setMessage(message)
                .create();
        // Neither an outside touch nor the back key can dismiss the dialog, so the OK button is
        // the only way out and finish() runs on every path.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(VellezaApplication.getInstance());
        dialog.show();
    }
}

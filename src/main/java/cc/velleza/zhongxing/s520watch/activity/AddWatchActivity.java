/*
 * Screen for adding a watch, where the user either scans a code or goes to account login. Scanning
 * opens CaptureActivity for a result; a non-null "Code" extra is trimmed and passed in a Bundle to
 * VellezaConfig.Logout, while the login button calls Logout with no Bundle. bindWeixin builds a
 * dialog that sends an openid, login name and password on a new thread through mApiExcutor and
 * mNetHelper. On success it clears the stored login state and cached data, then closes this
 * screen. onCreate runs initViews, which looks up the buttons, before registerListeners.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ResourceAsColor") public class AddWatchActivity extends BaseActivity {

    private Button Button_login;
    private Button Button_scanlogin;
    private Button Button_weixin_login;

    private static final String getWeixinUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
    private static final String getOpenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

    /**
     * Display name added to the bind dialog's title in parentheses; when it is null the title is
     * shown on its own.
     */
    private String nickname;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so this screen is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_addwatch);
        // initViews must come first, because registerListeners calls setOnClickListener on the
        // buttons it finds, which would otherwise be null.
        this.initViews();
        this.registerListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.add_watch, menu);
        return true;
    }

    @Override
    protected void initViews() {
        this.Button_scanlogin = (Button) this.findViewById(R.id.Button_scanlogin);
        this.Button_login = (Button) this.findViewById(R.id.Button_login);
        this.Button_weixin_login = (Button) this.findViewById(R.id.Button_weixin_login);
    }

    @Override
    protected void registerListeners() {
        // One listener serves all three buttons and dispatches on view id; ids without a case fall
        // through to default.
        final View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View v) {
                final Intent intent;
                switch (v.getId()) {
                    case R.id.Button_scanlogin:
                        intent = new Intent(AddWatchActivity.this.context, CaptureActivity.class);
                        // Request code 1; onActivityResult reads the scanned code from the "Code"
                        // extra.
                        AddWatchActivity.this.startActivityForResult(intent, 1);
                        break;
                    case R.id.Button_login:
                        // Passes no Bundle, whereas a successful scan passes one holding the
                        // trimmed code.
                        VellezaConfig.Logout(AddWatchActivity.this.context, null);
                        break;
                    default:
                        break;
                }
            }
        };
        this.Button_login.setOnClickListener(listener);
        this.Button_scanlogin.setOnClickListener(listener);
        this.Button_weixin_login.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean check(final String st_userName, final String password) {
        final Map<String, String> param = new HashMap<String, String>();
        final PackageManager packageManager = this.context.getPackageManager();
        return false;
    }

    private void bindWeixin() {
        final View layout = this.context.getLayoutInflater().inflate(R.layout.popwindow_bind_login, null);
        final AlertDialog menuDialog = new AlertDialog.Builder(AddWatchActivity.this).create();
        final TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        final EditText et_loginName = (EditText) layout.findViewById(R.id.et_loginName);
        final EditText et_password = (EditText) layout.findViewById(R.id.et_password);
        final Button buttonCancel = (Button) layout.findViewById(R.id.button_cancel);
        final Button buttonBind = (Button) layout.findViewById(R.id.button_bind);
        String title = this.getResources().getString(R.string.bind_weixin);
        // For example, with nickname "abc" the title becomes the bind_weixin string followed by
        // "(abc)".
        title = (this.nickname != null) ? title + "(" + this.nickname + ")" : title;
        tvTitle.setText(title);
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    case R.id.button_cancel:
                        menuDialog.cancel();
                        break;
                    case R.id.button_bind:
                        final String loginName = et_loginName.getText().toString();
                        final String password = et_password.getText().toString();
                        // An empty password is reported before an empty login name, so when both
                        // are empty only the password toast shows; the dialog then closes and no
                        // request is sent.
                        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(loginName)) {
                            if (TextUtils.isEmpty(password)) {
                                ToastUtil.show(AddWatchActivity.this.context, R.string.tips_login_check_passwordIsNull);
                            }
                            else {
                                ToastUtil.show(AddWatchActivity.this.context, R.string.tips_login_check_loginNameIsNull);
                            }
                            menuDialog.cancel();
                            return;
                        }
                        // request builds the parameters and calls mNetHelper.invoke with the
                        // request id; response receives a ReturnValue whose isSuccess decides the
                        // next step.
                        AddWatchActivity.this.mApiExcutor.excuteOnNewThread(Api.WeiXin_LoginUser, new ApiAction<String>() {
                            @Override
                            public String request(final int requestId) {
                                final Map<String, String> param = new HashMap<String, String>();
                                param.put("openid", VellezaConfig.WEIXIN_OPENID);
                                param.put("LoginName", loginName);
                                param.put("PassWord", password);
                                param.put("Key", VellezaConfig.KEY);
                                final String userName = AddWatchActivity.this.mNetHelper.invoke(requestId, param, String.class, AddWatchActivity.this.context);
                                // Yields the login name only when the server returns that same
                                // name and check also passes; every other outcome yields null.
                                if (loginName.equals(userName) && AddWatchActivity.this.check(loginName, password)) {
                                    return loginName;
                                }
                                return null;
                            }

                            @Override
                            public void response(final ReturnValue value) {
                                // The dialog closes whatever the outcome.
                                menuDialog.cancel();
                                if (value.isSuccess) {
                                    // On success the previous session is torn down. MainActivity
                                    // is finished, push messages are turned off and the timer
                                    // alarm for OPTION 1 is cancelled. The shared cache is
                                    // cleared, and hasLogined, Token and Serialnumber are reset
                                    // before this screen closes.
                                    RunningTaskUtils.finishActivity(MainActivity.class);
                                    AddWatchActivity.this.context.enablePushMessage(false);
                                    final Intent intent1 = new Intent(XSKSystemBroadcastReceiver.ACTION);
                                    intent1.putExtra("OPTION", 1);
                                    RunningTaskUtils.cancelTimerAlarmTask(AddWatchActivity.this.context, intent1);
                                    VellezaApplication.chache.clear();
                                    VellezaConfig.putInConfig(AddWatchActivity.this.context, "hasLogined", "False");
                                    VellezaConfig.putInConfig(AddWatchActivity.this.context, "Token", null);
                                    VellezaConfig.putInConfig(AddWatchActivity.this.context, "Serialnumber", null);
                                    onLogined();
                                }
                            }
                        }, null);
                        break;
                    default:
                        break;
                }
            }
        };
        buttonCancel.setOnClickListener(listener);
        buttonBind.setOnClickListener(listener);
        // show() comes before setContentView, so the custom layout replaces the dialog's content
        // once its window exists. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText fields bring up
        // the soft keyboard.
        menuDialog.show();
        menuDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        menuDialog.setContentView(layout);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Only RESULT_OK with a non-null "Code" extra goes on to
        // Logout, and every other case shows the scan-failure toast.
        if (resultCode == Activity.RESULT_OK) {
            final String barcode = data.getStringExtra("Code");
            if (barcode != null) {
                final Bundle bundle = new Bundle();
                // The code is trimmed of surrounding whitespace and stored under the same "Code"
                // key it arrived with.
                bundle.putCharSequence("Code", barcode.trim());
                VellezaConfig.Logout(this.context, bundle);
            }
            else {
                this.showToast(false, R.string.tips_scan_barcode_fail);
            }
        }
        else {
            this.showToast(false, R.string.tips_scan_barcode_fail);
        }
    }

    private void onLogined() {
        // Closing this screen is the only step taken after a successful bind.
        this.finish();
    }

    @Override
    protected void setStatusBar() {
        // Same status-bar tint as the About screen: tab_bg at BaseActivity's mAlpha.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }
}

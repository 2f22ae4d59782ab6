/*
 * Runs the sign-in screen. initViews picks the active server from stored config, restores the
 * remembered accounts and may sign in on its own. registerListeners wires the fields, checkboxes,
 * history dropdown and register/scan buttons. login_v2 posts the credentials, a device token and
 * the time-zone offset, and on success loadBindDevices fetches the devices bound to that name and
 * opens MainActivity. SimpleUserInfoList is shared: saveUser keeps it newest-first and persists
 * it, while the dropdown adapter reads and deletes from it by row position; onCreate runs
 * initViews before registerListeners, so the setChecked calls made while restoring state do not
 * reach the checkbox listeners.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.ServerlistAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Bind;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.ServerListEntity;
import cc.velleza.zhongxing.s520watch.service.PopSocket;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.DataPickerDialog;

import com.jaeger.library.StatusBarUtil;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;

/**
 * Relies on the inherited context, mApiExcutor, mNetHelper, progress-dialog helpers and
 * startNewActivityPageToggle, none of which are declared here.
 */
public class LoginActivity extends BaseActivity {

    private TextView btn_login, btn_register;
    private ImageButton imgbtn_scanning;
    /**
     * LoginName and PassWord are what login_v2 checks and sends; they come either from the
     * restored user in initViews or from the trimmed field text when the login button is clicked,
     * and Token is rebuilt on every login attempt.
     */
    private String LoginName = null, PassWord = null, Token;
    /**
     * Dropdown rows built by initPopView; row i holds the name of SimpleUserInfoList entry i, for
     * at most the first 100 entries.
     */
    private List<HashMap<String, Object>> list;
    /**
     * Remembered accounts, newest first, as loaded from VellezaConfig; stays null until loaded or
     * until saveUser creates it.
     */
    private List<VellezaUser> SimpleUserInfoList = null;
    private EditText userName, passWord;
    private ImageView More_select;
    private PopupWindow popView;
    private PopupWindow popServer;
    private HashMap<String, Object> map;
    private Login_Adapter mylogAdapter;
    private boolean isAutoLogin = false;// 是否自动登录
    private CheckBox login_cb_remember, login_cb_autoLogin;
    /**
     * Static, so it survives between instances of this screen; when true, initViews skips the
     * upgrade check and does not start the stored automatic sign-in, though the checkbox still
     * shows the stored setting.
     */
    public static boolean islogout = false;
    private List<ServerListEntity> ServerList = null;
    private ServerlistAdapter serverlistadapter = null;
    private String active_server;// 服务器名称
    private TextView tv_servername;

    /**
     * Account currently shown on the screen; after a successful login it is replaced by the
     * server's user object, whose LoginName loadBindDevices then sends.
     */
    private VellezaUser curUser;

    @Override
    protected void initViews() {
        final TextView btn_forgot_password = (TextView) findViewById(R.id.btn_forgot_password);
        // Appends a question mark to the label text taken from the layout.
        btn_forgot_password.setText(btn_forgot_password.getText() + "?");
        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewActivityPageToggle(new Intent(context, ForgetPasswordActivity.class));
            }
        });
        if (!islogout) {
            // Queued on the UI thread, so the upgrade check cannot run before onCreate has
            // returned, and then only after at least 100 ms.
            btn_forgot_password.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Beta.checkUpgrade();
                }
            }, 100);
        }

        tv_servername = (TextView)findViewById(R.id.tv_servername);

        // The first matching state set wins: pressed and enabled gives the dark green, and the
        // empty set matches every other state, giving the light green.
        ColorStateList csl_switch_bt_tv = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        0xff1b5b02, // 按压时的颜色
                        0xff37b048, // 默认状态的颜色
                }
        );
        tv_servername.setTextColor(csl_switch_bt_tv);

        // main_hostname is written by Select_service as "Name;EN_Name"; an empty value or the
        // literal text "null" means no server was ever picked, so the default domain, key and
        // label are applied.
        String info = VellezaConfig.getFromConfig(context, "main_hostname", String.class);
        if(TextUtils.isEmpty(info)||"null".equalsIgnoreCase(info)) {
            info = VellezaApplication.isChinese()?"大陆数据(深圳源站)":"China(shenzhen source)";
            tv_servername.setText(info);
            VellezaConfig.setVariableDOMAIN("http://www.watch-server.example");
            VellezaConfig.setLoginKey("YOUR_LOGIN_KEY");
        }else{
            String domain = VellezaConfig.getFromConfig(context,"main_host",String.class);
            VellezaConfig.setVariableDOMAIN(domain);
            VellezaConfig.setLoginKey(VellezaConfig.getFromConfig(context,"main_key",String.class));

            String[] infos = null;
            // Names shaped like "X(y)(Z(w v))" carry no ';' and are split at the first ')':
            // indexOf gives 3, so infos becomes "X(y)" and substring(5, 11), which is "Z(w v)".
            if(info.matches("[\\S]+\\([\\S]+\\)\\([\\S]+\\([\\S ]+\\)\\)")){
                int index =info.indexOf(')');
                infos = new String[]{info.substring(0,index + 1),info.substring(index + 2,info.length() - 1)};
            }else {
                infos = info.split(";");
            }

            if(VellezaApplication.isChinese()){
                tv_servername.setText(infos[0]);
            }else{
                tv_servername.setText(infos[1]);
            }
        }

        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_register = (TextView) findViewById(R.id.btn_register);
        imgbtn_scanning = (ImageButton) findViewById(R.id.imgbtn_scanning);
        userName = (EditText) findViewById(R.id.userName);
        passWord = (EditText) findViewById(R.id.passWord);
        More_select = (ImageView) findViewById(R.id.More_select);
        btn_login.setText(R.string.login);

        login_cb_remember = (CheckBox) findViewById(R.id.login_cb_remember);
        login_cb_autoLogin = (CheckBox) findViewById(R.id.login_cb_autoLogin);
        // 将注册后的账号密码填充
        String userName = (String) getIntent().getCharSequenceExtra("Code");

        // 读取保存的列表
        SimpleUserInfoList = VellezaConfig.getList(VellezaConfig.Config.SimpleUserInfoList, VellezaUser.class);
        // Remember-password is on unless a stored false says otherwise.
        boolean isRemember = true;
        // 是否记住密码
        if (VellezaConfig.get(VellezaConfig.Config.IsRememberPassword, Boolean.class) != null) {
            isRemember = VellezaConfig.get(VellezaConfig.Config.IsRememberPassword, Boolean.class);
        }
        login_cb_remember.setChecked(isRemember);
        // With no saved history, only the handed-in name is filled in, and on the application's
        // first run the password field is preset as well.
        if (SimpleUserInfoList == null) { // 没有用户登录过
            if (userName != null) {  // 设置注册后的用户
                curUser = new VellezaUser();
                curUser.setLoginName(userName);
                Boolean isFirstRun = VellezaConfig.getFromConfig(context,"isFirstRunApplication",Boolean.class);
                if(isFirstRun!=null && isFirstRun) {
                    curUser.setPassWord("123456");
                    this.passWord.setText("123456");
                }
                this.userName.setText(userName);
            }
        } else {// 设置最后一次登录的用户
            if (userName != null) {
                // If the handed-in name is already saved, that entry, with its stored password,
                // becomes curUser.
                for (VellezaUser user : SimpleUserInfoList) {// 新注册的用户在最顶
                    if (userName.equals(user.getLoginName())) {
                        curUser = user;
                    }
                }
                // 不在列表里，新建一个
                if (curUser == null) {
                    curUser = new VellezaUser();
                    curUser.setLoginName(userName);
                }
            } else {// 默认取最近登录的用户
                // Without a handed-in name the most recent account is used, or nothing when the
                // list is empty.
                curUser = SimpleUserInfoList.isEmpty() ? null : SimpleUserInfoList.get(0);
            }

            // 验证是否有登录过的用户
            if (curUser == null) return;

            // 确保列表中有信息
            saveUser(curUser);

            LoginName = curUser.getLoginName();
            PassWord = curUser.getPassWord();

            this.userName.setText(LoginName);
            // 根据记住密码设置密码给用户看
            if (isRemember) {
                this.passWord.setText(PassWord);
            }
            // 检查是否自动登录
            if (isRemember && VellezaConfig.get(VellezaConfig.Config.IsAutoLogin, Boolean.class, false)) {
                isAutoLogin = true;
                // After an explicit logout, the checkbox shows the stored setting but login_v2 is
                // not called.
                if (!islogout && VellezaConfig.get(VellezaConfig.Config.IsAutoLogin, Boolean.class)) {
                    login_cb_autoLogin.setChecked(isAutoLogin);
                    if (!(TextUtils.isEmpty(LoginName) || TextUtils.isEmpty(PassWord))) {
                        login_v2();
                    }
                } else {
                    login_cb_autoLogin.setChecked(VellezaConfig.get(VellezaConfig.Config.IsAutoLogin, Boolean.class, false));
                }
            }
        }
    }

    /**
     * Any change to the name, including a setText from code, empties the password, so a restored
     * password is never paired with a different name.
     */
    private void initLoginUserName() {
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 用户名改变时清空密码
                passWord.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param user
     */
    private void saveUser(VellezaUser user) {
        // Creates the list on first use when nothing was loaded from storage.
        if (SimpleUserInfoList == null) {
            SimpleUserInfoList = new ArrayList<>();
        }

        // 去除重复
        for (int i = 0; i < SimpleUserInfoList.size(); i++) {
            VellezaUser itemUser = SimpleUserInfoList.get(i);

            if (itemUser.getLoginName().equals(user.getLoginName())) {
                SimpleUserInfoList.remove(itemUser);
            }
        }

        // 添加新登录用户
        SimpleUserInfoList.add(0, user);
        // 重新保存列表
        VellezaConfig.put(VellezaConfig.Config.SimpleUserInfoList, SimpleUserInfoList);
    }

    @Override
    protected void registerListeners() {
        // 用户名
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next or no action on the name field moves focus to the password field; returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_NONE) {
                    passWord.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // 密码
        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go or Send on the password field takes the same path as tapping the login
                // button, then hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    btn_login.performClick();
                    hideInputMethod(v);
                    return true;
                }
                return false;
            }
        });
        // 记住密码
        login_cb_remember
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Turning remember-password off also unchecks auto-login, which runs that
                        // box's listener and stores IsAutoLogin as false.
                        VellezaConfig.put(VellezaConfig.Config.IsRememberPassword, isChecked);
                        if (!isChecked) {
                            login_cb_autoLogin.setChecked(false);
                        }

                    }
                });
        // 自动登录
        login_cb_autoLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking auto-login forces remember-password on, both stored and on
                        // screen. Unchecking stores IsAutoLogin false at once, but a true value is
                        // stored only by login_v2 after a successful login.
                        if (isChecked) {
                            VellezaConfig.put(VellezaConfig.Config.IsRememberPassword, true);
                            login_cb_remember.setChecked(true);
                            isAutoLogin = true;
                        } else {
                            isAutoLogin = false;
                            VellezaConfig.put(VellezaConfig.Config.IsAutoLogin, false);
                        }
                    }
                });
        // 点击登录调用登录方法
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen height in pixels is handed to the application before every login
                // attempt.
                int heigh = getResources().getDisplayMetrics().heightPixels;
                ((VellezaApplication) getApplication()).saveHeight(heigh);
                LoginName = userName.getText().toString().trim();
                PassWord = passWord.getText().toString().trim();
                login_v2();
            }
        });
        // 历史账号下拉列表
        More_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popView = null;
                if (popView != null) {
                    if (!popView.isShowing()) {
                        popView.showAsDropDown(userName);
                    } else {
                        popView.dismiss();
                    }
                } else {

                    // With missing or empty history a centered toast is shown instead of the
                    // dropdown.
                    if (SimpleUserInfoList == null
                            || SimpleUserInfoList.size() <= 0) {
                        ToastUtil.showToastCenter(LoginActivity.this,
                                R.string.tips_no_data, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The popup is rebuilt from the current history on every click, so deletions
                    // and new logins show up.
                    initPopView();
                    if (!popView.isShowing()) {

                        popView.showAsDropDown(userName);
                    } else {
                        popView.dismiss();
                    }
                }
            }
        });
        // 扫描二维码
        imgbtn_scanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CaptureActivity.class);
                // Request code 100 is matched by the scan branch in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        // 默认隐藏扫码
        imgbtn_scanning.setVisibility(View.GONE);
        // 注册账户
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                // Request code 101 is matched by the registration branch in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100/* 确保是你开启的 */) {
                // The scanner's "Code" extra is used as the login name, and the password is
                // cleared to match.
                String result = data.getStringExtra("Code");
                if (result != null) {
                    userName.setText(result.trim());
                    passWord.setText("");
                } else {
                    showToast(false, R.string.tips_scan_barcode_fail);
                }
            } else if (requestCode == 101) { // 注册后返回 ， 填充用户名密码
                // Registration returns both the new name and the password, so the user can log in
                // straight away.
                String userName = data.getStringExtra("LoginName");
                String passWord = data.getStringExtra("PassWord");
                this.passWord.setText(passWord);
                this.userName.setText(userName);
            }
        }
    }

    private void loadBindDevices() {
        // Sends the login name and every supported device type id as a single-quoted JSON-style
        // string; the true parse flag goes with the List cast in response, while login_v2 passes
        // false and casts to a single VellezaUser.
        mApiExcutor.excuteWithRetrofit(Api.R_GetBindDevicesByLoginName_V3, new ApiAction(context) {
            @Override
            public Call request(String addr, Class returnInfoClass, HttpCallback callback) {
                callback.setResultParseSetting(true, Device_Bind.class);
                return mNetHelper.invoke(addr, false,
                        String.format("{'LoginName':'%s','deviceTypeids':[%s]}",
                                curUser.LoginName,
                                VellezaConfig.SupportDeviceType.getAllSupportDeviceTypeStr())
                        , returnInfoClass, callback);
            }

            @Override
            public void onError(Throwable e) {
                // Closes the progress dialog that login_v2 opened for device loading.
                context.stopProgressDialog();
                ToastUtil.showToastCenter(context, R.string.tips_devices_load_failed, 1);
            }

            @Override
            public void response(ReturnValue returnValue) {
                context.stopProgressDialog();
                List<Device_Bind> list = (List<Device_Bind>) returnValue.result;
                // canAllowUserControlDevice chooses the default binding from the list; when it
                // returns null, the user stays on this screen with the progress dialog already
                // closed.
                Device_Bind defaultBind = VellezaConfig.canAllowUserControlDevice(context, list);
                if (defaultBind != null) {
                    // Both the chosen binding and the full list are stored for later screens.
                    VellezaConfig.put(VellezaConfig.Config.CurDeviceBind, defaultBind);
                    VellezaConfig.put(VellezaConfig.Config.DeviceBinds, list);

                    // 清理PopSocket中的历史设备信息
                    PopSocket.UsrMap.clear();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("isFirstLogin", true);
                    context.startNewActivityPageToggle(intent);
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return here.
                    finish();
                }
            }
        });
    }


    /**
     * Checks that the name and password are not blank, builds the request map, and posts it only
     * when CheckNetWorkState returns true.
     */
    public void login_v2() {
        // 登录传值判断
        if (LoginName == null || LoginName.trim().isEmpty()) {
            showToast(false, R.string.tips_login_check_loginNameIsNull);
            return;
        }
        if (PassWord == null || PassWord.trim().isEmpty()) {
            showToast(false, R.string.tips_login_check_passwordIsNull);
            return;
        }

        final Map parms = new HashMap();

        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The token joins the device id, package name and version code, and every '.' is
            // replaced with '^'; a package "a.b" becomes "a^b". The token is also stored in config
            // under "Token".
            Token = "A_" + tm.getDeviceId() + "_" + getPackageName() + "_neutral_" + info.versionCode + "_pro";
            Token = Token.replaceAll("\\.", "^");

            VellezaConfig.putInConfig(context, "Token", Token);
            parms.put("LoginName", LoginName);
            parms.put("PassWord", PassWord);
            parms.put("Key", VellezaConfig.getLoginKey());
            parms.put("Str", Token);

            Date date2 = new Date();
            // getRawOffset is in milliseconds east of UTC, so dividing by 60000 gives standard
            // minutes, while getTimezoneOffset gives minutes west including daylight saving. In a
            // UTC+1 zone in summer, offset1 = -60 and offset2 = -120 differ, so 60 + 60 = 120 is
            // sent; in winter both are -60 and 60 is sent.
            long offset1 = -TimeZone.getDefault().getRawOffset() / 60000;// 标准时的时区偏移
            long offset2 = date2.getTimezoneOffset();// 当前时区偏移
            int systemOffset = TimeZone.getDefault().getRawOffset() / 60000;
            // 偏移不同则处于夏令时，加60分钟
            if (offset2 != offset1) {
                systemOffset += 60;
            }
            parms.put("TimeOffsetMin", systemOffset);
            parms.put("lan", VellezaApplication.getLanguage());


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (CheckNetWorkState()) {
            showProgressDialog(R.string.tips_onLogining);
            mApiExcutor.excuteWithRetrofit(Api.R_loginUser_V2, new ApiAction() {
                @Override
                public Call request(String addr, Class returnInfoClass, HttpCallback callback) {
                    // false means the result is parsed as a single VellezaUser object.
                    callback.setResultParseSetting(false, VellezaUser.class);
                    return mNetHelper.invoke(addr, false,
                            NetHelper.prepareParams(parms)
                            , returnInfoClass, callback);
                }

                @Override
                public void response(ReturnValue returnValue) {
                    stopProgressDialog();

                    if (returnValue.isSuccess) {
                        curUser = (VellezaUser) returnValue.result;
                        // The typed password is copied onto the server's user object, so the
                        // stored current user and the history can refill the field on a later
                        // start.
                        curUser.setPassWord(PassWord);
                        VellezaConfig.put(VellezaConfig.Config.CurUser, curUser);
                        // 是否自动登录
                        VellezaConfig.put(VellezaConfig.Config.IsAutoLogin, login_cb_autoLogin.isChecked());

                        // The dialog reopens for device loading and is closed by the callbacks in
                        // loadBindDevices.
                        showProgressDialog(R.string.tips_deivces_loading);

                        // History is updated only while remember-password is checked.
                        if (login_cb_remember.isChecked()) {
                            saveUser(curUser);
                        }

                        loadBindDevices();
                    } else {
                        ToastUtil.showToastCenter(context, R.string.tips_username_or_password_error, 1);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    context.stopProgressDialog();
                    ToastUtil.showToastCenter(context, R.string.tips_network_error, 1);
                }
            });
        }

    }

    // 登录测试
    public void test(View view) {
        // Opens TestActivity with the page transition used by the other screen changes.
        startNewActivityPageToggle(new Intent(this, TestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the tracked activity list before setup, so this screen starts on its own.
        RunningTaskUtils.clearActivityList();
        super.onCreate(savedInstanceState);
        cancelCheckLoginTimeOut();// 取消登录状态检测
        // The layout must be set before initViews, because initViews looks up every view by id.
        super.setContentView(R.layout.activity_login);
        initViews();
        registerListeners();
        updateView();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initPopView() {
        // Builds up to 100 rows, each holding a name and the delete icon; the popup matches the
        // password field's width, and tapping outside it closes it.
        list = new ArrayList<>();
        int len = SimpleUserInfoList.size();
        for (int i = 0; i < len; i++) {
            VellezaUser user = SimpleUserInfoList.get(i);
            if (i >= 100) {
                break;
            }
            map = new HashMap<>();
            map.put("name", user.LoginName);
            map.put("drawable", R.drawable.xicon);
            list.add(map);
        }
        if (list == null)
            return;
        mylogAdapter = new Login_Adapter(this, list, R.layout.dropdown_item,
                new String[]{"name", "drawable"}, new int[]{R.id.textview, R.id.delete});
        ListView listview = new ListView(this);
        listview.setAdapter(mylogAdapter);
        mylogAdapter.notifyDataSetChanged();
        popView = new PopupWindow(listview, passWord.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);

        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(getResources().getDrawable(R.color.white));

    }

    /**
     * Counts rows from its own data list and returns the position itself from getItem and
     * getItemId.
     */
    public class Login_Adapter extends SimpleAdapter {
        private List<HashMap<String, Object>> data;
        private Context context;

        public Login_Adapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.data = data;

        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view2, ViewGroup parent) {
            // Inflates a row only when none is recycled and keeps its views in a ViewHolder tag
            // for reuse.
            ViewHolder holder = null;
            View view = null;
            System.out.println(position);
            if (view2 == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.dropdown_item,
                        null);
                holder.btn = (ImageButton) view.findViewById(R.id.delete);
                holder.tv = (TextView) view.findViewById(R.id.textview);
                view.setTag(holder);
            } else {
                view = view2;
                holder = (ViewHolder) view.getTag();
            }
            holder.tv.setText(data.get(position).get("name").toString());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Filling from SimpleUserInfoList at the same position works because row i was
                    // built from entry i of that list.
                    VellezaUser vellezaUser = SimpleUserInfoList.get(position);
                    userName.setText(vellezaUser.LoginName);
                    passWord.setText(vellezaUser.getPassWord());

                    popView.dismiss();
                }
            });
            // Delete removes the same index from both the history and the rows, persists the
            // history, then rebuilds and shows the popup again while entries remain.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (popView != null) {
                        popView.dismiss();
                    }
                    if (SimpleUserInfoList.size() > 0) {
                        SimpleUserInfoList.remove(position);
                        VellezaConfig.put(VellezaConfig.Config.SimpleUserInfoList, SimpleUserInfoList);
                        list.remove(position);// 列表移除一个
                        mylogAdapter.notifyDataSetChanged();
                    }
                    if (SimpleUserInfoList.size() > 0) {
                        popView = null;
                        initPopView();
                        popView.showAsDropDown(userName);
                    } else {
                        popView.dismiss();
                    }
                }
            });
            return view;
        }

    }

    /**
     * Caches the name text and delete button of one dropdown row.
     */
    class ViewHolder {
        private TextView tv;
        private ImageButton btn;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen.
        this.finish();
    }

    /**
     * Fetches the server list and opens a picker on it. The preselected entry is the one whose
     * domain matches the current one; with no match it is the middle entry, so for 5 servers it is
     * 5 / 2 = 2.
     */
    public void Select_service(View v) {
        showProgressDialog(context.getResources().getString(R.string.on_load_data));
        ServerList = null;
        mApiExcutor.excuteWithRetrofit(Api.GetServerList, new ApiAction() {
            @Override
            public Call request(String addr, Class returnInfoClass, HttpCallback callback) {
                callback.setResultParseSetting(true, ServerListEntity.class);
                return mNetHelper.invoke(addr, false,
                        String.format("{'key':'%s'}", "YOUR_LOGIN_KEY")
                        , returnInfoClass, callback);
            }

            @Override
            public void onError(Throwable e) {
                context.stopProgressDialog();
            }

            @Override
            public void response(ReturnValue returnValue) {
                context.stopProgressDialog();
                // A null result only closes the dialog, with no message.
                if (returnValue.result == null) return;
                if (returnValue.isSuccess) {
                    ServerList = (List<ServerListEntity>) returnValue.result;
                    if (ServerList != null && ServerList.size() > 0) {

                        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(context);
                        int curselect = ServerList.size() / 2;
                        String domain = VellezaConfig.getVariableDOMAIN();
                        if (!TextUtils.isEmpty(domain)) {
                            int index = 0;
                            for (ServerListEntity entity : ServerList) {
                                if (domain.equals(entity.getDomain())) {
                                    curselect = index;
                                    break;
                                }
                                index++;
                            }
                        }

                        DataPickerDialog pickerDialog = builder.setData(ServerList).setTitle(getString(R.string.select_Serve)).setSelection(curselect).setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                            @Override
                            public void onDataSelected(int result) {
                                // The choice sets the domain and key in memory and persists
                                // main_host, main_key and main_hostname, the last as
                                // "Name;EN_Name", which initViews splits on the next start.
                                ServerListEntity entity = ServerList.get(result);
                                VellezaConfig.setVariableDOMAIN(entity.getDomain());
                                VellezaConfig.S520WATCH_DOMAIN = entity.getDomain();
                                VellezaConfig.setLoginKey(entity.getKey());

                                if (VellezaApplication.isChinese()) {
                                    active_server = entity.getName();
                                } else {
                                    active_server = entity.getEN_Name();
                                }
                                VellezaConfig.putInConfig(context,"main_host",entity.getDomain());
                                VellezaConfig.putInConfig(context,"main_key",entity.getKey());
                                VellezaConfig.putInConfig(context, "main_hostname", entity.getName()+";"+entity.getEN_Name());
                                // The label changes only when the localized name is non-empty and
                                // not the text "null".
                                if (!TextUtils.isEmpty(active_server) && !"null".equalsIgnoreCase(active_server)) {
                                    tv_servername.setText(active_server);
                                }
                                VellezaConfig.is_logged = false;
                            }
                        }).create();
                        // Text size (14 sp converted to pixels) and 7 visible rows are set on the
                        // builder's params after create but before show.
                        builder.params.loopData.setItemTextSize(ScreenUtils.sp2px(context,14));
                        builder.params.loopData.setVisibleItemCount(7);
                        pickerDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void setStatusBar() {
        // Colors the status bar with the tab background color at the inherited mAlpha.
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
    }
}

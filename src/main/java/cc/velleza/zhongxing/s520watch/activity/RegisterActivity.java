/*
 * Collects registration details, checks them locally, asks the server to email a verification
 * code, and submits the registration once that code comes back. register() validates the form,
 * packs five values into a "RegisterData" array and calls the nested fragment's onGetInvalidCode
 * directly. That method posts the email to R_VailEmail_V2 and, on success, opens the verification
 * dialog under the email request code. onActivityResult takes the entered code and the same array,
 * adds the address and posts to R_registerUser_V1, whose status code decides between returning
 * credentials and finishing, or showing an error toast.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.ApiService;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.fragment.BindRelationInvalidDialogFragment;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.HttpCallback;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RequestLock;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

public class RegisterActivity extends BaseActivity {
    /**
     * Bound in onCreate; register() reads every field except et_address, which onActivityResult
     * reads instead.
     */
    private EditText et_user;
    private EditText et_email;
    private EditText et_password;
    private EditText et_nickname;
    private EditText et_confirm_password;
    private EditText et_phone;
    private EditText et_address;


    /**
     * Left empty: the views and the editor listener are set up in onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelCheckLoginTimeOut();//此时不验证登录超时

        setContentView(R.layout.activity_register);

        // Lookups must follow setContentView so the ids resolve in the inflated layout; each cast
        // needs an EditText with that id.
        et_user = (EditText) findViewById(R.id.et_user);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

        /*注册界面,点击键盘回车按钮,实现注册功能*/
        et_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v , int actionId , KeyEvent event) {
                // Enter on the last field, address, runs the same path as the register button,
                // with the address field as the view. Returns true to consume the key.
                if (actionId == R.integer.register || actionId == EditorInfo.IME_NULL) {
                    register(v);
                    return true;
                }
                return false;
            }
        });
    }

    /*
       邮箱验证码输入完成后,调用注册接口
     */
    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data) {
        // Only the email request code with RESULT_OK and non-null data is handled; any other
        // result leaves the form untouched and sends nothing.
        if (requestCode == BindRelationInvalidDialogFragment.getReqCode_Invalid_Email() && resultCode == RESULT_OK && data != null) {
            final String verificationCode = data.getStringExtra(BindRelationInvalidDialogFragment.getKey_InvalidCode());
            // Indices follow the order register() packs them: 0 user, 1 password, 2 nickname, 3
            // phone, 4 email.
            String[] userData = data.getBundleExtra(BindRelationInvalidDialogFragment.getKey_ExtraData()).getStringArray("RegisterData");
            final String user = userData[0];
            final String password = userData[1];
            final String nickname = userData[2];
            final String phone = userData[3];
            final String email = userData[4];
            // Read when the result arrives, not from the bundle, so edits made while the dialog
            // was open are used.
            final String typedAddress = et_address.getText().toString().trim();
            final String address = TextUtils.isEmpty(typedAddress) ? "\u6df1\u5733" : typedAddress;

            mApiExcutor.excuteWithRetrofit(Api.R_registerUser_V1, new ApiAction() {

                @Override
                public Call request(String url , Class clazz , HttpCallback callback) {
                    // The address is read from et_address, with a fixed default when it is left empty.
                    // Values are inserted into the body with backslashes and quotes escaped.
                    String body = String.format("{'P':{'_id':'%s','TelMo':'%s','Address':'%s','Pwd':'%s','NickName':'%s','Email':'%s','Email_Code':'%s'}}",
                            StringUtil.escapeQuotedValue(user), StringUtil.escapeQuotedValue(phone), StringUtil.escapeQuotedValue(address),
                            StringUtil.escapeQuotedValue(password), StringUtil.escapeQuotedValue(nickname), StringUtil.escapeQuotedValue(email),
                            StringUtil.escapeQuotedValue(verificationCode));
                    // Configured with String.class, which matches the cast of returnValue.result
                    // to String in response().
                    callback.setResultParseSetting(false, String.class);
                    return RegisterActivity.this.mNetHelper.invoke(url, false, body, clazz, callback);
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                }

                @Override
                public void response(ReturnValue returnValue) {
                    // When isSuccess is false this method does nothing further.
                    if (returnValue.isSuccess) {
                        String result = (String) returnValue.result;
                        RegisterActivity.this.logger.w("R_registerUser_V1", returnValue.result);
                        // The reply is comma-separated with the status first, e.g. "2,..." gives
                        // "2" and the username-exists tip; an empty reply splits to [""], which
                        // falls to the generic failure tip.
                        String[] results = result.split(",");
                        if ("0".equals(results[0])) {//注册成功,返回登录界面
                            Intent intent = new Intent(RegisterActivity.this.context, LoginActivity.class);
                            // Credentials are passed back as the activity result so the caller can
                            // read them after finish().
                            intent.putExtra("LoginName", user);
                            intent.putExtra("PassWord", password);
                            RegisterActivity.this.setResult(RESULT_OK, intent);
                            ToastUtil.showToastCenter(RegisterActivity.this.context, R.string.register_successed);
                            RegisterActivity.this.finish();
                        } else {
                            String msg = "";
                            switch (results[0]) {
                                case "1":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_username);
                                    break;
                                case "2":
                                    msg = RegisterActivity.this.getString(R.string.tips_username_existed);
                                    break;
                                case "3":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_phone);
                                    break;
                                case "4":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_address);
                                    break;
                                case "5":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_password);
                                    break;
                                case "6":
                                // Codes 6 and 8 share the verification-code tip.
                                case "8":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_email_verification_code);
                                    break;
                                case "7":
                                    msg = RegisterActivity.this.getString(R.string.tips_invalid_email_address);
                                    break;
                                case "9":
                                    msg = RegisterActivity.this.getString(R.string.tips_register_email_code_timeout);
                                    break;
                                default:
                                    break;
                            }
                            //未知错误码时提示注册失败
                            String tips = TextUtils.isEmpty(msg) ? RegisterActivity.this.getString(R.string.tips_register_failed) : msg;
                            ToastUtil.showToastCenter(RegisterActivity.this.context, tips, 1);
                        }
                    }
                }
            });
        }
    }


    /**
     * Supplies the email-code request for the dialog. It is public static so the framework can
     * recreate it without an outer instance, and it keeps its own executor, net helper and
     * context.
     */
    public static class  MyBindRelationInvalidDialogFragment extends BindRelationInvalidDialogFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public <T> T oemTarget(int oemType , T target) {

            // For type 1 the target must be ViewGroup.MarginLayoutParams, whose bottom margin
            // becomes 1; every other type returns the target unchanged.
            switch (oemType) {
                case 1:
                    ((ViewGroup.MarginLayoutParams) target).bottomMargin = 1;
                    break;
            }

            return target;
        }

        /**
         * Set in onGetInvalidCode rather than onCreate, because register() calls that method
         * before the fragment is shown; the context comes from the button.
         */
        ApiExcutor mApiExcutor;
        NetHelper mNetHelper;
        Context context;


        @Override
        public void onGetInvalidCode(@NotNull final View btnGet , @Nullable final Function0<Unit> getSuccessTask) {

            // The executor is created once per fragment and reused, while the net helper and
            // context are refreshed on every call.
            if (mApiExcutor == null)
                mApiExcutor = ApiExcutor.newInstance(btnGet.getContext());

            mNetHelper = NetHelper.getInstance();

            context = btnGet.getContext();

            // Arguments must already hold "RegisterData" with the email at index 4, as register()
            // sets before calling this.
            Bundle data = getArguments();
            String[] userData = data.getStringArray("RegisterData");
            final String email = userData[4];

            mApiExcutor.excuteWithRetrofit(Api.R_VailEmail_V2, new ApiAction() {

                @Override
                public Call request(String url , @ApiService Class clazz , HttpCallback callback) {
                    String body = String.format("{'Email':'%s','ext':'%s'}", StringUtil.escapeQuotedValue(email), "");

                    callback.setResultParseSetting(false, String.class);
                    return MyBindRelationInvalidDialogFragment.this.mNetHelper.invoke(url, false, body, clazz, callback);
                }

                @Override
                public boolean isSuccessed(Object result) {
                    // Success means a non-empty reply whose first character is '0': "0,ok" passes,
                    // while "" and "1,..." do not.
                    String err = result.toString();
                    return !TextUtils.isEmpty(err) && err.charAt(0) == '0';
                }

                @Override
                public void onError(Throwable t) {
                    // The button is enabled again on errors and failed replies so another request
                    // can be made.
                    btnGet.setEnabled(true);
                    ToastUtil.showToastCenter(MyBindRelationInvalidDialogFragment.this.context, R.string.tips_send_failed);
                }

                @Override
                public void response(ReturnValue returnValue) {
                    if (returnValue.isSuccess) {
                        // Optional; from register() it opens the verification dialog, so the
                        // dialog appears only after the email was sent.
                        if (getSuccessTask != null) {
                            getSuccessTask.invoke();
                        }
                        ToastUtil.showToastCenter(MyBindRelationInvalidDialogFragment.this.context, R.string.send_success);
                    } else {
                        btnGet.setEnabled(true);
                        String err = returnValue.result.toString();
                        // Shows the reply minus its first two characters, e.g. "1,Email used"
                        // shows "Email used"; replies of two characters or fewer fall back to the
                        // send-failed tip.
                        ToastUtil.showToastCenter(MyBindRelationInvalidDialogFragment.this.context, err.length() > 2 ? err.substring(2) : MyBindRelationInvalidDialogFragment.this.context.getString(R.string.tips_send_failed));
                    }
                }
            });
        }
    }


    /*
       注册按钮,校验输入内容并发送邮箱验证码
     */
    public void register(View v) {
        final String user = et_user.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        final String nickname = et_nickname.getText().toString().trim();
        final String phone = et_phone.getText().toString().trim();
        final String email = et_email.getText().toString().trim();
        String confirmpassword = et_confirm_password.getText().toString().trim();
        // Checks run in this order and return at the first failure, so only one toast shows per
        // attempt; all values are compared after trimming.
        if (TextUtils.isEmpty(user)) {
            ToastUtil.showToastCenter(context, String.format(getString(R.string.tips_not_be_null), getString(R.string.user_name)));//提示不能为空
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastCenter(context, String.format(getString(R.string.tips_not_be_null), getString(R.string.email)));//提示不能为空
            return;
        }
        //邮箱格式校验
        String email_reg = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        if (!email.matches(email_reg)) {
            ToastUtil.showToastCenter(context, getString(R.string.tips_invalid_email));//提示邮箱格式错误
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastCenter(context, String.format(getString(R.string.tips_not_be_null), getString(R.string.password)));//判断密码是否为空
            return;
        }
        // Length is counted after trimming: "abc12" (5) is rejected, "abc123" (6) accepted, and 21
        // characters are rejected.
        if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showToastCenter(context, R.string.tips_input_password_limit);//提示密码位数不符合要求
            return;
        }
        // Both sides are trimmed, so trailing spaces alone never cause a mismatch.
        if (!password.equals(confirmpassword)) {
            ToastUtil.showToastCenter(context , R.string.tips_two_password_not_match);//密码与验证不一致
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToastCenter(context, String.format(getString(R.string.tips_not_be_null), getString(R.string.nickname)));//提示不能为空
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToastCenter(context, String.format(getString(R.string.tips_not_be_null), getString(R.string.phone_num)));//提示不能为空
            return;
        }

        // Digits only, at least six: "123456" passes, while "12345" and "+8612345" fail.
        if (!phone.matches("[0-9]{6,}")) {
            ToastUtil.showToastCenter(context, R.string.tips_invalid_phone_format);//手机号码格式有误
            return;
        }

        // Stops here when the view carries a RequestLock whose locked() returns true.
        RequestLock requestLock = RequestLock.getRequestLock(v);
        if (requestLock != null && requestLock.locked()) return;

        // The fragment is built and asked for a code before it is shown; it reaches
        // showInvalidDialog only in the success task, so no dialog appears if sending fails.
        final MyBindRelationInvalidDialogFragment f = new MyBindRelationInvalidDialogFragment();
        Bundle data = new Bundle();
        // This order defines the indices read by onGetInvalidCode and onActivityResult; the
        // address is not included.
        data.putStringArray("RegisterData", new String[]{user, password, nickname, phone, email});//数据放到bundle中
        f.setArguments(data);
        f.onGetInvalidCode(v, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Opened with the email request code, which onActivityResult matches to run the
                // registration.
                BindRelationInvalidDialogFragment.showInvalidDialog(context, BindRelationInvalidDialogFragment.getReqCode_Invalid_Email(), null, getString(R.string.verification_code), String.format(getString(R.string.tips_send_verification_code_to_email), email), getString(R.string.get), getString(R.string.register), f);

                return null;
            }
        });
    }
}

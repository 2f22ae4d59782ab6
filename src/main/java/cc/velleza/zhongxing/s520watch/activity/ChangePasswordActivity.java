/*
 * Lets the signed-in user change the password: the form checks the inputs locally, sends the
 * change to the server, and on success updates the locally stored copies of the user. onCreate
 * loads the current user before initViews so the click listener can compare the typed old password
 * with the stored one. chagePwd runs the request off the UI thread, and its response updates the
 * saved user list, the current-user entry and the local database, then closes the screen. On a
 * failed response nothing is changed and the screen stays open.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {
    private ImageButton imageButton_setting, imageButton_return;
    private TextView textView_title;
    private TextView id_tvConfirm;
    private EditText id_edOldPwd;
    private EditText id_edNewPwd;
    private EditText id_edNewPwdAgain;
    private DBManager dbHelper;
    /**
     * Read once in onCreate and not refreshed afterwards; a successful change finishes the
     * activity.
     */
    private VellezaUser curUser;

    @Override
    protected void initViews() {
        imageButton_setting = (ImageButton) findViewById(R.id.imageButton_setting);
        imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
        textView_title = (TextView) findViewById(R.id.textView_title);
        textView_title.setText(R.string.change_password);
        imageButton_setting.setVisibility(View.GONE);
        imageButton_return.setOnClickListener(listener);
        TextView tvSendBytes = (TextView) findViewById(R.id.tv_send_bytes);
        tvSendBytes.setVisibility(View.INVISIBLE);
        id_edOldPwd = (EditText) findViewById(R.id.id_edOldPwd);
        id_edNewPwd = (EditText) findViewById(R.id.id_edNewPwd);
        id_edNewPwdAgain = (EditText) findViewById(R.id.id_edNewPwdAgain);
        id_tvConfirm = (TextView) findViewById(R.id.id_tvConfirm);
        id_tvConfirm.setOnClickListener(listener);
    }

    @Override
    protected void registerListeners() {

    }

    @Override
    protected void setStatusBar() {
        mStatusBarColor = getResources().getColor(R.color.tab_bg);
        StatusBarUtil.setColor(ChangePasswordActivity.this, mStatusBarColor, mAlpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curUser = VellezaConfig.getCurUser();
        setContentView(R.layout.activity_change_password);
        // Called after setContentView because the views it looks up exist only once the layout is
        // set.
        initViews();
    }

    private void chagePwd(final String userName, final String oldPwd, final String newpassword) {
        // The server receives the login name and both passwords under the keys LoginName, old_pwd
        // and new_pwd.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("LoginName", userName);
        map.put("old_pwd", oldPwd);
        map.put("new_pwd", newpassword);
        mApiExcutor.excuteOnNewThread(Api.UpdatePassword, new ApiAction<String>() {

            @Override
            public String  request(int api) {
                return NetHelper.getInstance().invoke(api, map, String.class, context);
            }

            @Override
            public boolean isSuccessed(String result) {
                // Defers to ApiAction's default success check.
                return super.isSuccessed(result);
            }

            @Override
            public void response(ReturnValue rv) {
                if(rv.isSuccess){
                    // 修改本地数据库的用户密码
                    dbHelper = new DBManager(context, DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 3);
                    // Only the first entry whose LoginName matches is updated and saved as the
                    // current user. The whole list is written back and the success toast shows
                    // even if no entry matched.
                    List<VellezaUser> simpleUserList = VellezaConfig.getList(VellezaConfig.Config.SimpleUserInfoList, VellezaUser.class);
                    for (VellezaUser su : simpleUserList) {
                        if (userName.equals(su.LoginName)) {
                            su.setPassWord(newpassword);
                            VellezaConfig.put(VellezaConfig.Config.CurUser,su);
                            // Also stores the new password in the local database under the same
                            // login name.
                            dbHelper.insertOrUpdate(userName, newpassword, 1);
                            break;
                        }
                    }
                    VellezaConfig.put(VellezaConfig.Config.SimpleUserInfoList,simpleUserList);
                    ToastUtil.show(context,R.string.update_success);
                    finish();
                }
            }
        }, null);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageButton_return:
                    finish();
                    break;
                case R.id.id_tvConfirm:
                    String oldPwd = id_edOldPwd.getText().toString().trim();
                    String newPwd = id_edNewPwd.getText().toString().trim();
                    String newPwdAgain = id_edNewPwdAgain.getText().toString().trim();
                    // With no current user, userName stays null and the old-password check below
                    // rejects the attempt.
                    String userName = curUser == null ? null : curUser.LoginName;
                    // Checks stop at the first failure, each with its own centred toast, in this
                    // order: empty old password, empty new password, mismatched repeat, then an
                    // old password that differs from the stored one. Inputs are trimmed first, so
                    // " abc " and "abc" count as the same.
                    if (TextUtils.isEmpty(oldPwd)) {
                        ToastUtil.showToastCenter(context, R.string.oldpassword_isnull);
                        return;
                    }
                    if (TextUtils.isEmpty(newPwd)) {
                        ToastUtil.showToastCenter(context, R.string.newpassword_isnull);
                        return;
                    }
                    if (!newPwd.equals(newPwdAgain)) {
                        ToastUtil.showToastCenter(context, R.string.password_isnot_match);
                        return;
                    }
                    if (curUser==null || !oldPwd.equals(curUser.getPassWord())) {
                        ToastUtil.showToastCenter(context, R.string.password_iswrong);
                        return;
                    }
                    chagePwd(userName, oldPwd, newPwd);
                    break;
            }
        }
    };
}

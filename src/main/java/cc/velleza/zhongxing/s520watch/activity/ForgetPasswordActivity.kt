/*
 * Asks the server to send password recovery for a login name. onCreate cancels the login-timeout
 * check, fills the tips text with a version string and adds a clear control to the input. The send
 * button rejects an empty name, then runs the R_FindPwdByLoginName_V2 API through mApiExcutor with
 * a JSON-like body built by hand. The first character of the response picks which message is
 * shown. Every outcome is reported through showResultDialog, and the screen stays open afterward.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cc.velleza.zhongxing.s520watch.R
import cc.velleza.zhongxing.s520watch.config.Api
import cc.velleza.zhongxing.s520watch.config.ApiAction
import cc.velleza.zhongxing.s520watch.entity.ReturnValue
import cc.velleza.zhongxing.s520watch.utils.HttpCallback
import cc.velleza.zhongxing.s520watch.utils.StringUtil
import cc.velleza.zhongxing.s520watch.view.EditTextClearable
import cc.velleza.zhongxing.s520watch.view.StatedButton
import retrofit2.Call

class ForgetPasswordActivity : BaseActivity() {
    
    /**
     * Shows a dialog with a single OK button that only dismisses it; a null title leaves the
     * dialog untitled.
     */
    private val showResultDialog: (String?, CharSequence) -> Unit = {title, msg ->
        val b = AlertDialog.Builder(this)
        if (title != null)
            b.setTitle(title)
        b.setMessage(msg)
        b.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        b.create().show()
    }
        
    override fun initViews() {
    }

    override fun registerListeners() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        cancelCheckLoginTimeOut()
        
        setContentView(R.layout.activity_forget_password)

        findViewById<TextView>(R.id.textView_title)?.setText(R.string.forget_password)
        findViewById<View>(R.id.imageButton_setting)?.visibility = View.INVISIBLE

        val tips = findViewById<TextView>(R.id.tv_tips)
        var text = getString(R.string.tips_forget_password)
        // The tips resource has a format placeholder that receives the version text.
        text = String.format(text, "v1.3.1");
        tips.text = text;
        
        EditTextClearable.addClearable(findViewById<EditText>(R.id.et_email));

        findViewById<StatedButton>(R.id.btn_send).setOnClickListener {
            
            // The name is trimmed, so input of only whitespace counts as empty: it gets the prompt
            // dialog and no request is sent.
            val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
            if (email.isEmpty()) {
                var tips_register_name = getString(R.string.tips)
                var errorMsg = getString(R.string.tips_input_register_name)
                showResultDialog(tips_register_name, errorMsg)
                return@setOnClickListener
            }

            mApiExcutor.excuteWithRetrofit(Api.R_FindPwdByLoginName_V2, object : ApiAction<Any>(context) {
                override fun request(api: String?, service: Class<*>?, callback: HttpCallback<*>?): Call<*> {
                    // Sets String as the result type, which matches the cast of returnValue.result
                    // to String in response.
                    callback?.setResultParseSetting(false, String::class.java);
                    // escape the input so it cannot break out of the quoted value
                    val escapedEmail = StringUtil.escapeQuotedValue(email)
                    // The body uses single quotes; for the name alice it becomes
                    // {'_id':'alice','ext':''}.
                    val call = mNetHelper.invoke(api, false, "{'_id':'" + escapedEmail + "','ext':''}", service, callback)
                    return call
                }

                override fun response(returnValue: ReturnValue<Any>) {
                    // A failed call shows the generic error and stops before reading the result.
                    if (!returnValue.isSuccess) {
                        var tips_register_name = getString(R.string.tips)
                        var errorMsg = getString(R.string.tips_error)
                        showResultDialog(tips_register_name, errorMsg)
                        return
                    }

                    var result = returnValue.result as String;

                    // Only the first character is checked: '1' means the name does not exist, '2'
                    // means no email is on record, '3' means the recovery email was sent, and
                    // anything else gets the generic error.
                    when (result.get(0)) {
                         '1' -> {
                             var tips_register_name = getString(R.string.tips)
                             var errorMsg = getString(R.string.tips_username_not_existed)
                             showResultDialog(tips_register_name, errorMsg)
                         }
                         '2' -> {
                             var tips_register_name = getString(R.string.tips)
                             var errorMsg = getString(R.string.tips_recver_password_no_existed_email)
                             showResultDialog(tips_register_name, errorMsg)
                         }
                        '3' -> {
                             var tips_register_name = getString(R.string.tips)
                             var errorMsg = getString(R.string.tips_send_password_to_email)
                             // The message's placeholder is filled with an empty string, so no
                             // address appears in the dialog.
                             errorMsg = String.format(errorMsg, "");
                             showResultDialog(tips_register_name, errorMsg)
                         }
                        else -> {
                            var tips_register_name = getString(R.string.tips)
                            var errorMsg = getString(R.string.tips_error)
                            showResultDialog(tips_register_name, errorMsg)
                        }
                    }
                }

            })

        }
        
    }
    
}

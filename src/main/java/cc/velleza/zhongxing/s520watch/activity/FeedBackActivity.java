/*
 * Collects free-text feedback and submits it for the current user together with app and OS
 * details. The submit button rejects blank text; feedBack then shows a progress dialog, builds the
 * request body and sends it off the UI thread. The response closes the progress dialog and either
 * shows the server's reply, whose OK button closes the screen, or shows a network-error toast. The
 * back key and the return button both just finish.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import java.util.Date;
import java.util.UUID;

public class FeedBackActivity extends BaseActivity {
	private TextView textView = null;
	private ImageButton imageButton = null;
	private ImageButton imageButton_return = null;
	private Button button = null;
	private EditText editText = null;
	/**
	 * Loaded in onCreate; its LoginName is sent with the feedback.
	 */
	VellezaUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		user = VellezaConfig.getCurUser();
		textView = (TextView) findViewById(R.id.textView_title);
		textView.setText(getResources().getString(R.string.feedback));
		imageButton = (ImageButton) findViewById(R.id.imageButton_setting);
		imageButton.setVisibility(View.INVISIBLE);
		imageButton_return = (ImageButton) findViewById(R.id.imageButton_return);
		button = (Button) findViewById(R.id.submit_button);
		editText = (EditText) findViewById(R.id.feedback_content_edit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(editText.getText().toString().trim())) {
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.feedback_isnull), Toast.LENGTH_SHORT).show();
					return;
				}
				feedBack();
			}
		});
		imageButton_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnBefore();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	protected void returnBefore() {
		finish();
	}

	@Override
	protected void initViews() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added shows an empty menu.
		return true;
	}

	@Override
	protected void setStatusBar() {
		mStatusBarColor = getResources().getColor(R.color.tab_bg);
		StatusBarUtil.setColor(FeedBackActivity.this, mStatusBarColor, mAlpha);
	}

	@Override
	protected void registerListeners() {
	}

	/**
	 * Backslashes are escaped first so the ones added for quotes are not doubled, e.g. it's
	 * becomes it\'s. Only the content passes through this; the other fields are inserted
	 * unchanged.
	 */
	private static String escapeValue(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	private void feedBack() {
		context.showProgressDialog(R.string.loading);
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// Only the version code and name are read from the result below.
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String content = escapeValue(editText.getText().toString().trim());
		// The body uses single-quoted JSON-like fields: Contact is sent empty, and Content is a
		// CDATA block with package name, version code, version name and SDK level followed by the
		// escaped text. Id is a fresh random UUID, and FeedBackDate is the local time as
		// yyyy-MM-dd HH:mm:ss.
		final String jsonStr = String.format("{'FeedBack':{'Contact':'%s','Content':'%s','Id':'%s','LoginName':'%s','FeedBackDate':'%s'}}",
				                //联系方式
				                "",
				             //内容
				             String.format("<![CDATA[\n[OS:Android;packageName:%s;versionCode:%s;versionName:%s;androidSdk:%s]\n]]>",getPackageName(),pi.versionCode,pi.versionName, Build.VERSION.SDK_INT)+ content,
				             UUID.randomUUID().toString(),user.LoginName,
                             DateUtil.format("yyyy-MM-dd HH:mm:ss",new Date(System.currentTimeMillis())));
		mApiExcutor.excuteOnNewThread(Api.SaveFeedBack, new ApiAction<Object>() {
			@Override
			public Object request(int api) {
				return mNetHelper.invoke(api, jsonStr, String.class, context);
            }

			@Override
			public void response(ReturnValue rv) {
				String rft = (String) rv.result;
				// Runs before either branch, so the progress dialog closes whatever the result.
				context.stopProgressDialog();
				if (rft != null) {
					// The input is cleared only when a reply came back, so the text is kept for
					// another try after a network error.
					editText.setText("");
					new AlertDialog.Builder(context)
					.setTitle(R.string.text_tips)
					.setMessage(rft)
					.setCancelable(true)
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					})
					.create()
					.show();
				} else {
					ToastUtil.show(context, R.string.tips_network_error);
				}
			}
		}, null);
	}
}

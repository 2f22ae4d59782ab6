/*
 * Shows and edits the signed-in user's profile: login name, nickname, phone, birthday and sex.
 * initViews fills the widgets from VellezaConfig.getCurUser(), and one click listener dispatches
 * every tap by view id. The header's edit text toggles isEditable, which enables the inputs and
 * shows the confirm button. Confirm collects the values, checks the phone format and sends an
 * UpdateUserInfo request on a new thread. On success the user object is updated, saved back to
 * VellezaConfig and the screen closes.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.VellezaUser;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.DateTimePickerDialog;

import com.jaeger.library.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

public class InfoActivity extends BaseActivity {

	private ImageButton imageButton_setting;
	private ImageButton imageButton_return;
	private TextView textView_title;
	private Spinner spinner_sex;

	private TextView tv_user_name;
	private TextView tv_birthday;
	private EditText et_nickname;
	private EditText et_phone;
	private TextView id_tvConfirm;
	private VellezaUser curUser;
	private String sex;
	private String birthday;
	private String nickname;
	private String phone;

	/**
	 * Starts false; while false the birthday row ignores clicks and the sex spinner stays
	 * disabled, so the user must tap edit first.
	 */
	private boolean isEditable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);
		// Called only after setContentView, because every findViewById in initViews needs the
		// inflated layout.
		initViews();
	}

	@Override
	protected void registerListeners() {

	}
	@Override
	protected void initViews() {
		imageButton_setting = (ImageButton) findViewById(R.id.id_imgbtnSetting);
		imageButton_return = (ImageButton) findViewById(R.id.id_imgbtnReturnBefore);
		textView_title = (TextView) findViewById(R.id.id_tvTitle);

		textView_title.setText(R.string.user_info);
		// The header's setting icon is hidden and its text slot is reused as the edit toggle.
		imageButton_setting.setVisibility(View.GONE);
		imageButton_return.setOnClickListener(listener);

		TextView editor = (TextView) findViewById(R.id.id_tvSetting);
		editor.setVisibility(View.VISIBLE);
		editor.setText(R.string.edit);
		editor.setTextColor(Color.WHITE);
		editor.setTextSize(20);
		editor.setOnClickListener(listener);

		id_tvConfirm = (TextView) findViewById(R.id.id_tvConfirm);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		spinner_sex = (Spinner) findViewById(R.id.spinner_sex);
		et_phone = (EditText) findViewById(R.id.et_phone);

		// The same object is updated and stored again on a successful save, so its fields must
		// stay in sync with what the screen shows.
		curUser = VellezaConfig.getCurUser();

		((ViewGroup) tv_birthday.getParent()).setOnClickListener(listener);
		((ViewGroup) spinner_sex.getParent()).setOnClickListener(listener);
		((ViewGroup) spinner_sex.getParent()).setEnabled(false);
		// Nickname and phone have no matching case in the switch, so their clicks fall through and
		// do nothing.
		et_nickname.setOnClickListener(listener);
		et_phone.setOnClickListener(listener);

		id_tvConfirm.setOnClickListener(listener);

		tv_user_name.setText(curUser.LoginName);
		et_nickname.setText(curUser.getUsername());
		et_phone.setText(curUser.Phone);
		// A birthday that does not parse as yyyy-MM-dd is cleared, so the screen shows nothing and
		// the picker later starts from today.
		Date date = DateUtil.parse("yyyy-MM-dd", curUser.Birthday);
		if (date == null) {
			curUser.Birthday = null;
		}
		tv_birthday.setText(curUser.Birthday);
		spinner_sex.setEnabled(false);
		spinner_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				((TextView) (parent.getChildAt(0)))
						.setTextColor(Color.rgb(70, 97, 87));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Maps "male" to position 1 and "female" to position 2; any other value keeps the default
		// selection. Saving reverses this mapping, so both must match the spinner's item order.
		if (!TextUtils.isEmpty(curUser.Sex)) {
			if ("male".equals(curUser.Sex)) {
				spinner_sex.setSelection(1);
			} else if ("female".equals(curUser.Sex)) {
				spinner_sex.setSelection(2);
			}
		}
	}

	@Override
	protected void setStatusBar() {
		mStatusBarColor = getResources().getColor(R.color.tab_bg);
		StatusBarUtil.setColor(this, mStatusBarColor, mAlpha);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.item_birthday: // 出生日期
				if (!isEditable) {
					return;
				}
				// The current date caps the picker, so no future birthday can be chosen;
				// Calendar.MONTH is zero-based, hence the +1 (March gives 3).
				Calendar now = Calendar.getInstance();

				int curYear = now.get(Calendar.YEAR);
				int curMonth = now.get(Calendar.MONTH) + 1;
				int curDay = now.get(Calendar.DAY_OF_MONTH);

				final DateTimePickerDialog dialog = new DateTimePickerDialog(
						context, R.style.Theme_Light_NoTitle_Dialog);
				dialog.mDateTimePicker
						.setShowTime(false)
						.setDate(
								TextUtils.isEmpty(curUser.Birthday) ? (new Date())
										: DateUtil
												.parse("yyyy-MM-dd",
														curUser.Birthday));
				dialog.mDateTimePicker.date.setYearEnd(curYear);
				dialog.mDateTimePicker.setMaxDay(curDay).setMaxMonth(curMonth)
						.setMaxYear(curYear);

				dialog.setTitle(R.string.setting_birthday);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// noinspection StatementWithEmptyBody
						if (!dialog.isClickFinished) {
						} else {
							tv_birthday.setText(DateUtil.format("yyyy-MM-dd",
									dialog.mDateTimePicker.getCurDate()));
						}
					}
				});
				dialog.show();
				break;
			case R.id.item_sex: // 选择性别
				spinner_sex.performClick();
				break;
			case R.id.id_imgbtnReturnBefore:
				finish();
				break;
			case R.id.id_tvSetting: // 编辑
				if (isEditable) {
					isEditable = false;
				} else {
					isEditable = true;
				}

				// Every editable control follows the same flag, so one tap switches the whole form
				// between view and edit mode.
				id_tvConfirm.setVisibility(isEditable ? View.VISIBLE
						: View.GONE);
				((ViewGroup) tv_birthday.getParent()).setEnabled(isEditable);
				((ViewGroup) spinner_sex.getParent()).setEnabled(isEditable);
				spinner_sex.setEnabled(isEditable);

				et_nickname.setEnabled(isEditable);
				et_phone.setEnabled(isEditable);

				break;
			case R.id.id_tvConfirm:// 保存

				// The birthday is taken from the displayed text, so it is either the stored value
				// or the picker's yyyy-MM-dd output.
				birthday = tv_birthday.getText().toString();

				// A position outside 0–2 leaves sex at its previous value, which is null before
				// the first save.
				switch (spinner_sex.getSelectedItemPosition()) {
				case 0:
					// 无
					sex = "";
					break;
				case 1:
					// 男
					sex = "male";
					break;
				case 2:
					// 女
					sex = "female";
					break;
				}
				phone = et_phone.getText().toString().trim();
				nickname = et_nickname.getText().toString().trim();
				// An empty phone is allowed; otherwise it must be six or more digits only, so
				// "12345" or "+861234567" is rejected and "1234567" passes.
				if (!TextUtils.isEmpty(phone)
						&& !phone.matches("[0-9]{6,}")) {
					ToastUtil.show(context, R.string.tips_invalid_phone_format);
					return;
				}
				mApiExcutor.excuteOnNewThread(Api.UpdateUserInfo,
						new ApiAction<String>() {

							@Override
							public String request(int transactionCode) {
								// Builds a single-quoted JSON-like body: user-typed text goes
								// through escapeQuotedValue, Address is fixed to "RU", and sex and
								// birthday are inserted as-is because they come from the fixed
								// mapping and date text.
								String request = String
										.format("{'LoginName':'%s','Username':'%s','Address':'%s','Phone':'%s','ContactPerson':'%s','Sex':'%s','Birthday':'%s'}",
												StringUtil.escapeQuotedValue(curUser.LoginName),
												StringUtil.escapeQuotedValue(nickname), "RU", StringUtil.escapeQuotedValue(phone),
												curUser.getContactPerson() == null ? ""
														: StringUtil.escapeQuotedValue(curUser
																.getContactPerson()),
												sex, birthday);
								return mNetHelper.invoke(transactionCode,
										request, String.class, context);
							}

							@Override
							public boolean isSuccessed(String result) {
								// Any non-empty server reply counts as success; what it contains
								// is not checked.
								return !TextUtils.isEmpty(result);
							}

							@Override
							public void response(ReturnValue returnValue) {
								// The local user is changed and persisted only after success, so a
								// failed call leaves both the stored profile and the open screen
								// untouched.
								if (returnValue.isSuccess) {
									curUser.Username = nickname;
									curUser.Phone = phone;
									curUser.Sex = sex;
									curUser.Birthday = birthday;
									VellezaConfig.put(VellezaConfig.Config.CurUser,
											curUser);
									finish();
								}
							}
						}, null);
				break;
			}
		}
	};

}

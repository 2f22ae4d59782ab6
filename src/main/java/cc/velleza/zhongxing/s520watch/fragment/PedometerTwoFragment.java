/*
 * Shows pedometer report records for the current device one at a time, with a day/week/month span
 * selector and left/right arrows to step through the records. A single click listener sends arrow
 * taps to the paging methods and span taps to doClick, which restyles the buttons, sets HourCount
 * and reloads. doLoadData fetches the report list off the main thread. Its response callback
 * stores DataResult, resets PageIndex and shows the first record, and the paging methods then
 * index into that shared list. The back key swaps this fragment out for PedometerFragment.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX009PedometerReport;
import cc.velleza.zhongxing.s520watch.entity.SearchBox_SHX009PedometerReport;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.StringUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedometerTwoFragment extends BaseFragment {

	public double base_cal = 0.05;
	private TextView tv_datetime, tv_passomerter_count, tv_reliang_value,
			tv_time_value, tv_mil_count;
	private ImageView iv_left, iv_right;
	private Button btn_day, btn_week, btn_month;

	/**
	 * Length of the requested span in hours, sent as the hour count of each report query: 24 for
	 * day, 168 for week, 720 for month.
	 */
	private int HourCount = 24;
	/**
	 * Start time for every query. It is set once to the current date when the view is first built
	 * and is not changed by span or page changes.
	 */
	private Date date;

	private ImageView left_image;
	private TextView title_name;
	private ImageView title_imgview;
	/**
	 * Index of the record shown from DataResult. PageSize is the record count from the last
	 * successful load, and is 0 before any load.
	 */
	private int PageIndex = 0;
	private int PageSize = 0;
	public List<SHX009PedometerReport> DataResult;
	public ProgressDialog pd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once, and a recreated fragment view reuses the
		// cached rootView. Data is still reloaded below on every call.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_pedometer_two, null);
			tv_datetime = (TextView) rootView.findViewById(R.id.tv_datetime);
			tv_passomerter_count = (TextView) rootView
					.findViewById(R.id.tv_passomerter_count);
			tv_reliang_value = (TextView) rootView
					.findViewById(R.id.tv_reliang_value);
			tv_time_value = (TextView) rootView
					.findViewById(R.id.tv_time_value);
			tv_mil_count = (TextView) rootView.findViewById(R.id.tv_mil_count);

			btn_day = (Button) rootView.findViewById(R.id.btn_day);

			btn_week = (Button) rootView.findViewById(R.id.btn_week);
			btn_month = (Button) rootView.findViewById(R.id.btn_month);
			iv_left = (ImageView) rootView.findViewById(R.id.iv_left);
			iv_right = (ImageView) rootView.findViewById(R.id.iv_right);
			btn_day.setOnClickListener(mOnClickListener);
			btn_week.setOnClickListener(mOnClickListener);
			btn_month.setOnClickListener(mOnClickListener);
			iv_left.setOnClickListener(mOnClickListener);
			iv_right.setOnClickListener(mOnClickListener);
			date = DateUtil.getCurrentDate();

			tv_datetime.setText(DateUtil.getCurrentDateString());
		}

		doLoadData();
		return rootView;
	}

	// 前翻页
	private void doBefore(View v) {
		// At the first record the index stays at 0 and the toast is shown, but the check below
		// still redraws record 0.
		if (PageIndex == 0) {
			ToastUtil.show(context, R.string.first_page);
		} else {
			PageIndex -= 1;
		}
		// Guards the lookup, because DataResult is null until a load responds and may be shorter
		// than PageIndex after a reload.
		if (DataResult != null && PageIndex >= 0
				&& DataResult.size() > PageIndex) {
			SHX009PedometerReport pedo = DataResult.get(PageIndex);
			showData(pedo);
		}
	}

	// 后翻页
	private void doGetNext(View v) {
		// With 3 records PageSize is 3, so index 2 is the last page and the index is not advanced.
		if (PageIndex == PageSize - 1) {
			ToastUtil.show(context, R.string.last_page);
		} else {
			PageIndex += 1;
		}
		if (DataResult != null && PageIndex >= 0
				&& DataResult.size() > PageIndex) {
			SHX009PedometerReport pedo = DataResult.get(PageIndex);
			showData(pedo);
		}
	}

	private void showData(SHX009PedometerReport pedo) {
		if (pedo != null) {
			tv_passomerter_count.setText(String.valueOf(pedo.getCount()));
			tv_reliang_value.setText(pedo.getK());
			tv_mil_count.setText(StringUtil.subStr(pedo.getMi(), 5));
			tv_time_value.setText(pedo.getStrLength());
			// The date label follows the record's own date and replaces the current date set when
			// the view was built.
			tv_datetime.setText(DateUtil.getDateString(pedo.getDt()));
		}
	}

	private void doUpdateView(View v) {
		// All three buttons are first reset to their unselected background and text color, and
		// then only the clicked one is switched to the pressed style, so only that span appears
		// selected.
		btn_day.setBackgroundResource(R.drawable.pressure_group_button_shape_left_normal);
		btn_day.setTextColor(context.getResources().getColor(
				R.color.group_button_press));
		btn_week.setBackgroundResource(R.drawable.pressure_group_button_shape_normal);
		btn_week.setTextColor(context.getResources().getColor(
				R.color.group_button_press));
		btn_month.setBackgroundResource(R.drawable.pressure_group_button_shape_right_normal);
		btn_month.setTextColor(context.getResources().getColor(
				R.color.group_button_press));
		switch (v.getId()) {
		case R.id.btn_day:
			btn_day.setBackgroundResource(R.drawable.pressure_group_button_shape_press);
			btn_day.setTextColor(context.getResources().getColor(
					R.color.group_button_normal));
			break;
		case R.id.btn_week:
			btn_week.setBackgroundResource(R.drawable.pressure_group_button_shape_press);
			btn_week.setTextColor(context.getResources().getColor(
					R.color.group_button_normal));
			break;
		case R.id.btn_month:
			btn_month.setBackgroundResource(R.drawable.pressure_group_button_shape_press);
			btn_month.setTextColor(context.getResources().getColor(
					R.color.group_button_normal));
			break;
		default:
			break;
		}
	}

	private void doClick(View v) {
		doUpdateView(v);
		switch (v.getId()) {
		case R.id.btn_day:
			HourCount = 24;
			doLoadData();
			break;
		case R.id.btn_week:
			HourCount = 7 * 24;
			doLoadData();
			break;
		case R.id.btn_month:
			HourCount = 30 * 24;
			doLoadData();
			break;
		default:
			break;
		}
	}

	private void doLoadData() {

		// Without a selected device nothing is loaded and no dialog is shown.
		if (VellezaConfig.getCurDevice() != null) {
			String progressMsg = context.getResources().getString(R.string.on_load_data);
			String progressMsgNote = context.getResources().getString(R.string.on_load_data_wait);
			// The progress dialog is dismissed only in the response callback.
			pd = ProgressDialog.show(context, progressMsg, progressMsgNote,
					true);
			mApiExcutor.excuteOnNewThread(Api.GetSHX009PedometerReport,
					new ApiAction<List<SHX009PedometerReport>>() {

						@Override
						public List<SHX009PedometerReport> request(int actionId) {
							SearchBox_SHX009PedometerReport sbox = new SearchBox_SHX009PedometerReport();
							sbox.setSerialnumber(VellezaConfig
									.getCurDeviceSerialnumber());
							sbox.setStartTime(date);
							sbox.setHourCount(HourCount);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("entity", sbox);
							return mNetHelper.invokeReturnCollection(actionId,
									map, SHX009PedometerReport.class, context);
						}

						@Override
						public boolean isSuccessed(
								List<SHX009PedometerReport> t) {
							// An empty list is treated as failure here, in addition to the base
							// check.
							if (super.isSuccessed(t) && !t.isEmpty()) {
								return true;
							} else {
								return false;
							}
						}

						@Override
						public void response(ReturnValue<List<SHX009PedometerReport>> ret) {
							pd.dismiss();
							// DataResult and PageIndex are replaced even when the call failed.
							// PageSize is updated only on success.
							DataResult = ret.result;
							PageIndex = 0;
							if (ret.isSuccess) {
								PageSize = DataResult.size();
								SHX009PedometerReport pedo = DataResult.get(0);
								showData(pedo);
							}
						}

					}, null);
		}
	}

	/**
	 * Routes the arrow images to paging and the three span buttons to doClick, and ignores other
	 * ids.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				doBefore(v);
				break;
			case R.id.iv_right:
				doGetNext(v);
				break;
			case R.id.btn_day:
			case R.id.btn_week:
			case R.id.btn_month:
				doClick(v);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, if a PedometerFragment is found, one transaction shows it and removes this
		// fragment, and the key is consumed. Otherwise the base class handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager manager = context.getSupportFragmentManager();
			FragmentTransaction transaction = context.getSupportFragmentManager()
					.beginTransaction();
			PedometerFragment fragment = (PedometerFragment) context.getFragment(manager,
					PedometerFragment.class);
			if (fragment != null) {
				transaction.remove(this);
				transaction.show(fragment);
				transaction.commit();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}

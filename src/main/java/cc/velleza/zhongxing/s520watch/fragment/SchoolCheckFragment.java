/*
 * Shows a device's school attendance records as an expandable list with pull-to-refresh. On every
 * start and every pull-down, showSchoolCheck asks the server for the first page of records on a
 * background thread. It turns each record into a local message row tagged "[SHX520_0084_Cow]" and
 * stores it, then reads the newest 50 matching rows back and reports them as read. A pull-down
 * first deletes this device's stored rows with that tag, so the reload rebuilds them. A one-shot
 * pre-draw check, re-armed after each successful load, chooses between the empty placeholder and
 * the record list.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.CheckRecorderAdpater;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.MG_UserMsgM;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX002COWResult.SHX002COW;
import cc.velleza.zhongxing.s520watch.entity.SHX520SearchCOW;
import cc.velleza.zhongxing.s520watch.utils.DBManager;
import cc.velleza.zhongxing.s520watch.utils.DataBaseHelper;
import cc.velleza.zhongxing.s520watch.utils.DateUtil;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.pullableview.PullableExpandableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCheckFragment extends BaseFragment {
	private TextView textView_title;
	private ImageButton imageButton_setting = null;
	String timeString = null;
	private FragmentManager manager = null;
	private FragmentTransaction transaction;
	private boolean flag = true;
	public int Alarm_Hour;
	public int Alarm_Minute;
	private PullableExpandableListView listView_check_recorder = null;
	private List<SHX002COW> list_shxList = null;
	private CheckRecorderAdpater checkRecorderAdpater = null;
	private LinearLayout layout_check_recorder = null;
	private PullToRefreshLayout mPullToRefreshLayout;
	private Map<String, Object> map = null;
	private List<Map<String, Object>> cowList = null;
	private LinearLayout layout_check;
	/**
	 * Arms the pre-draw check set up in onCreateView: while true, the next frame picks placeholder
	 * or list and then clears it, so the choice is made once per arming.
	 */
	private boolean backgrounflag = true;
	private String title, content;
	Date enter_Time, leave_Time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**
	 * Rows last read back from the local store in showSchoolCheck, oldest first; they are passed
	 * on to be marked read.
	 */
	private List<MG_UserMsgM> data;
	@Override
	public void initNavBar(View view) {
		super.initNavBar(view);
		textView_title = (TextView) view.findViewById(R.id.tv_title);
		// Default title is the second entry of the picName array; it is replaced below when the
		// application holds a device name.
		textView_title.setText(context.getResources().getStringArray(R.array.picName)[1]);
		imageButton_setting = (ImageButton) view
				.findViewById(R.id.imagebut_nav_setting);
		imageButton_setting.setVisibility(View.VISIBLE);
		imageButton_setting.setImageResource(R.drawable.kq_setting);
		FrameLayout relativeLayout = (FrameLayout) view
				.findViewById(R.id.rl_layout);
		relativeLayout.setVisibility(View.VISIBLE);
		TextView textView_back = (TextView) view.findViewById(R.id.textView_back);
		textView_back.setVisibility(View.GONE);

		// 设置
		imageButton_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the attendance-time settings page, recording this class as its previous
				// page.
				SchoolCheckTimeFragment schoolCheckTimeFragment = new SchoolCheckTimeFragment();
				manager = context.getSupportFragmentManager();
				transaction = manager.beginTransaction();
				schoolCheckTimeFragment
						.setPreviousPage(SchoolCheckFragment.class);
				showFragmnet(schoolCheckTimeFragment, transaction,
						R.id.layout_fragment_listitem, true);
				context.addFragment(schoolCheckTimeFragment);
			}
		});

		// 显示名称
		String device_name = VellezaApplication.getTitle();
		if (device_name != null)
			textView_title.setText(device_name);

		// 从地图页面跳转过来时去掉左边距
		if (MapFragment.class.equals(ComeFrom)) {
			// The cast needs the view's layout params to be LinearLayout.LayoutParams; params of
			// another type would throw ClassCastException.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			layoutParams.leftMargin = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initPreviousPage();
		rootView = inflater.inflate(R.layout.fragment_schoolcheck, null);
		mPullToRefreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_view);
		listView_check_recorder = (PullableExpandableListView) rootView
				.findViewById(R.id.listview_checkrecorder);
		layout_check_recorder = (LinearLayout) rootView
				.findViewById(R.id.layout_check_recorder);
		listView_check_recorder.setDivider(null);
		checkRecorderAdpater = new CheckRecorderAdpater(context);
		layout_check = (LinearLayout) rootView.findViewById(R.id.layout_check);

		// 设置适配器
		listView_check_recorder.setAdapter(checkRecorderAdpater);
		// Runs before every draw but acts only while backgrounflag is set, and returning true lets
		// each frame draw. With no groups the placeholder layout_check shows; otherwise the list
		// shows with its first group expanded.
		rootView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						if (backgrounflag) {
							if (checkRecorderAdpater.getGroupCount() == 0) {
								layout_check.setVisibility(View.VISIBLE);
								layout_check_recorder.setVisibility(View.GONE);
							} else {
								layout_check.setVisibility(View.GONE);
								layout_check_recorder
										.setVisibility(View.VISIBLE);
								// Only reached when getGroupCount is above zero, so group 0
								// exists.
								listView_check_recorder.expandGroup(0);
							}
							backgrounflag = false;
						}
						return true;
					}
				});

		mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				List<String> args = new ArrayList<String>();
				// Arguments bind in placeholder order, first the serial to UserId and then the tag
				// to Desc, so only this device's attendance rows are removed.
				String userId = VellezaConfig.getCurDeviceSerialnumber();
				args.add(userId);
				StringBuilder sb = new StringBuilder();
				sb.append("S520WATCH_UserId=? and ");
				sb.append("S520WATCH_Desc=?");
				args.add("[SHX520_0084_Cow]");
				boolean isDelete = deleteMessage(sb.toString(),
						args.toArray(new String[] {}));
				// The toast appears only when at least one stored row was removed; the reload
				// below runs either way.
				if (isDelete) {
					ToastUtil.show(context, R.string.data_has_update);
				}
				showSchoolCheck();
			}

			// Loading more is not supported: the footer is finished at once with status 0, the
			// same value refreshFinish gets after a successful load.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				mPullToRefreshLayout.loadmoreFinish(0);
			}

		});
		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to this page fetches again.
		showSchoolCheck();

	}

	@SuppressWarnings("unchecked")
	public void showSchoolCheck() {
		map = new HashMap<String, Object>();
		String Serialnumber = VellezaConfig.getCurDeviceSerialnumber();
		SHX520SearchCOW cow = new SHX520SearchCOW();
		cow.setSerialnumber(Serialnumber);
		// Asks for page 1 with 10 records per page; no later page is requested.
		cow.setPageSize(10);
		cow.setPageIndex(1);
		// java.util.Date getMonth is zero-based and getYear counts years since 1900, so a March
		// date gives month 2; the year value goes into the DeptId field.
		int nowMon = Calendar.getInstance().getTime().getMonth();
		int nowYear = Calendar.getInstance().getTime().getYear();
		cow.setMonth(nowMon);
		cow.setDeptId(nowYear);
		map.put("opt", cow);
		mApiExcutor.excuteOnNewThread(Api.SHX520SearchCOW,
				new ApiAction<List<SHX002COW>>() {
					@Override
					public List<SHX002COW> request(int requestId) {
						// Runs on the new thread and reads the map field built above; the list it
						// returns reaches response as result.result.
						return (List<SHX002COW>) mNetHelper.invokeReturnCollection(requestId, map,
								SHX002COW.class, context);
					}

					@Override
					public void response(ReturnValue result) {
						// On failure nothing is stored and the refresh finishes as failed.
						if (result.isSuccess) {
							// One DBManager is opened per response and shared by every addOrUpdate
							// in the loop.
							DBManager manager = new DBManager(context,
									DataBaseHelper.dataBaseName, null,
									DataBaseHelper.VERSION, 1);
							cowList = new ArrayList<Map<String, Object>>();
							List<SHX002COW> dataRes = (List<SHX002COW>) result.result;
							List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
							for (SHX002COW cow : dataRes) {
								MG_UserMsgM msgM = new MG_UserMsgM();
								String Type = cow.getType();
								String State = cow.getState();
								String TY = cow.getTy();
								Date time = cow.getTime();
								// For example a record at 07:45 gives "07时45分", so content reads
								// device name + "在07时45分" + State + TY + "学校".
								String timeString = DateUtil.format("HH时mm分",
										time);
								String Serialnumber = VellezaConfig
										.getCurDeviceSerialnumber();
								String DeviceName = VellezaConfig.getCurDevice().DeviceName;
								title = State + TY;
								content = DeviceName + "在" + timeString + State
										+ TY + "学校";
								msgM.set_id(cow.get_id());
								msgM.setCreateTime(cow.getTime());
								msgM.setIIsSender(true);
								msgM.setContext(content);
								// Type and State are also kept as JSON in contextData; if put
								// throws, the message is saved without contextData.
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("Type", cow.getType())
											.put("State", cow.getState());
									msgM.setContextData(jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								msgM.setMsgType(3);
								// This tag, with the device serial in from, to and userId, is what
								// the delete on pull-down and queryDeviceMessage match on.
								msgM.setDesc("[SHX520_0084_Cow]");
								msgM.setFrom(Serialnumber);
								msgM.setUserId(VellezaConfig
										.getCurDeviceSerialnumber());
								msgM.setTo(Serialnumber);
								msgM.setTitle(title);
								manager.addOrUpdate(msgM);
							}
							String userId = null;
							try {
								userId = VellezaConfig.getCurDeviceSerialnumber();
								if (userId == null) {
									userId = VellezaConfig
											.getCurDeviceSerialnumber();
								}
								// Sender, recipient and user are all the device serial, matching
								// how each row was written above; offset 0 and size 50 give the
								// newest 50 rows, returned oldest first.
								data = queryDeviceMessage(userId, userId,
										userId, "[SHX520_0084_Cow]", 0, 50);
								// No mark-as-read call is made when no rows match.
								if (data != null && data.size() != 0) {
									markMessageHasRead(data);
								}
								// Re-arming backgrounflag makes the next pre-draw re-check whether
								// the list is empty; requestLayout asks for that frame (a hidden list asks for none).
								checkRecorderAdpater.notifyDataSetChanged();
								mPullToRefreshLayout
										.refreshFinish(0);
								backgrounflag = true;
								rootView.requestLayout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mPullToRefreshLayout
									.refreshFinish(PullToRefreshLayout.FAIL);
						}
					}
					public boolean isSuccessed(List<SHX002COW> result) {
						return super.isSuccessed(result);
					}
				}, null);
	}

	/**
	 * 删除信息
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return true - 删除数据库中的符合条件的数据；否则接返回false
	 */
	private boolean deleteMessage(String whereClause, String[] whereArgs) {
		DBManager manager = new DBManager(context,
				DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		SQLiteDatabase database = manager.getSQLiteDatabase();
		// delete returns the number of rows removed; for example 3 gives true and 0 gives false.
		int delete = database.delete("MG_UserMsgM", whereClause, whereArgs);
		return delete == 0 ? false : true;
	}

	/**
	 * 查询指定条件的消息列表
	 */
	private List<MG_UserMsgM> queryDeviceMessage(String to, String from,
			String userId, Object desc, int start, int pageSize) {
		DBManager manager = new DBManager(context,
				DataBaseHelper.dataBaseName, null, DataBaseHelper.VERSION, 1);
		List<MG_UserMsgM> list = new ArrayList<MG_UserMsgM>();
		// Order follows the placeholders below: From, To, Desc, UserId; desc.toString() requires
		// desc to be non-null.
		String[] args = new String[] { from, to, desc.toString(), userId };
		// Rows are sorted newest first by create time, and the limit "start,pageSize" is offset
		// then count, so (0, 50) becomes "0,50", the newest 50 rows.
		list = manager
				.findByCondition(
						MG_UserMsgM.class,
						true,
						null,
						"S520WATCH_From=? and S520WATCH_To=? and S520WATCH_Desc=? and S520WATCH_UserId=?",
						args, null, null, "S520WATCH_CreateTime desc",
						start + "," + pageSize);
		List<MG_UserMsgM> data = new ArrayList<MG_UserMsgM>();
		// Copies backwards so the result runs oldest first; for example [c, b, a] from the query
		// becomes [a, b, c].
		for (int i = list.size() - 1; i >= 0; i--) {
			data.add(list.get(i));
		}
		return data;
	}

	/**
	 * 把数据标识为已读
	 */
	private void markMessageHasRead(List<MG_UserMsgM> data) {
		// Runs on the calling thread with no ApiAction, passing the rows under the key
		// markHasRead.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("markHasRead", data);
		mApiExcutor.excuteOnCurrentThread(Api.markMessageHasRead, null, map);
	}
}

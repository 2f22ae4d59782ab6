/*
 * Lets the user view and edit a watch's alarm list. onCreateView starts a background fetch of the
 * device's alarms; on success the list field is replaced by the server's entries and bound to a
 * new adapter. Tapping a row opens a dialog with that alarm's time and on/off switch, and
 * confirming the dialog writes hour, minute, mode and a 1-based index back into the same entry.
 * The confirm button then sends the whole list to the server and opens the attendance-time page.
 * That page keeps the previous page of the SchoolCheckTimeFragment found through
 * context.getFragment.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.adapter.SchoolCheckAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock;
import cc.velleza.zhongxing.s520watch.entity.SHX520Alarmclock.SHX520AlarmClockEntity;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolCheckFragment2 extends BaseFragment{
	private ListView listView = null;
	String timeString = null;
	private TextView textView_alarm_time;
	private SwitchView switchView_alarm = null;
	private SchoolCheckAdapter schoolCheckAdapter = null;
	/**
	 * Hour and minute shared by the time picker, the toast and the dialog's positive button.
	 */
	public int Alarm_Hour;
	public int Alarm_Minute;
	/**
	 * Position of the row whose dialog was opened last; it is saved as index+1 in the entry.
	 */
	private int index = 0;
	/**
	 * On/off value written to the entry: 1 when the switch is on, 0 when it is off.
	 */
	private int mode = 0;
	private Button button_sure;
	/**
	 * Alarm entries shown by the adapter and sent by saveAlarm; empty until the fetch succeeds,
	 * then the server's list itself.
	 */
	private List<SHX520AlarmClockEntity> list = null;
	private FragmentManager manager = null;
	private FragmentTransaction transaction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initPreviousPage();
		rootView = inflater.inflate(R.layout.fragment_settingalarm, null);
		listView = (ListView) rootView
				.findViewById(R.id.listView_settingalarm);
		list = new ArrayList<SHX520AlarmClockEntity>();
		button_sure = (Button) rootView.findViewById(R.id.button_setting);//确定
		// The fetch runs in the background. Until it answers, list is empty, and the confirm
		// button does nothing.
		getAlarmTime();
		button_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (schoolCheckAdapter == null) {
					return;
				}
				// saveAlarm runs in the background, so the page switch below does not wait for the
				// server's answer.
				saveAlarm();
				SchoolCheckTimeFragment schoolCheckTimeFragment = new SchoolCheckTimeFragment();
				manager = context.getSupportFragmentManager();
				// Finds the existing settings fragment so its previous page can be carried over to
				// the new instance.
				SchoolCheckTimeFragment findFragment1 = (SchoolCheckTimeFragment)
						context.getFragment(manager, SchoolCheckTimeFragment.class);
				transaction = manager.beginTransaction();
				schoolCheckTimeFragment.setPreviousPage(findFragment1.getPreviousPage());
				showFragmnet(schoolCheckTimeFragment, transaction,R.id.layout_fragment_listitem, false);
				context.addFragment(schoolCheckTimeFragment);
			}
		});
		return rootView;
	}
	
	//获取闹钟时间
	public void getAlarmTime(){	
		final Map<String, Object> alarm_parms = new HashMap<String, Object>();
		String serialnumer = VellezaConfig.getCurDeviceSerialnumber();	
		alarm_parms.put("Serialnumber", serialnumer);
		mApiExcutor.excuteOnNewThread(Api.SHX520Getalarmclock,
				new ApiAction<SHX520Alarmclock>() {
					@Override
					public SHX520Alarmclock request(int reqId) {
						return NetHelper.getInstance().invoke(reqId, alarm_parms, SHX520Alarmclock.class, context);
					}

					@Override
					public void response(ReturnValue result) {
						if(result.isSuccess){
							SHX520Alarmclock shx520Alarmclock = (SHX520Alarmclock) result.result;							
							// The server's list replaces the empty one from onCreateView, and the
							// adapter shows this same object, so edits to its entries appear after
							// notifyDataSetChanged.
							list=shx520Alarmclock.getSHX520AlarmClockEntity();
							schoolCheckAdapter = new SchoolCheckAdapter(list, context);
							listView.setAdapter(schoolCheckAdapter);
							
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context); 
									LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popwindow_alarm, null);  
									builder.setView(ll);
									textView_alarm_time = (TextView) ll.findViewById(R.id.textview_alarm_times);
									// Pads to two digits: 7 shows as "07" and 12 as "12"; the getH
									// value is shown as the hour and the getS value as the
									// minutes.
									String Hour_Text = list.get(position).getH() < 10? "0" +String.valueOf(list.get(position).getH()): String.valueOf(list.get(position).getH());
									String Minute_Text = list.get(position).getS() < 10? "0" +String.valueOf(list.get(position).getS()): String.valueOf(list.get(position).getS());
									textView_alarm_time.setText(Hour_Text + ":"+ Minute_Text);
									switchView_alarm = (SwitchView) ll.findViewById(R.id.switchView_alarm);
										// Mode 0 shows the switch off; any other value shows it
										// on.
										if (list.get(position).getMode() == 0) {
											switchView_alarm.setSwitchStatus(false);
										} else {
											switchView_alarm.setSwitchStatus(true);
									}
									index = position;
									textView_alarm_time.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The picker opens at the current time in 24-hour mode,
										// not at the alarm's stored time.
										final Calendar c = Calendar.getInstance();
										Alarm_Hour = c.get(Calendar.HOUR_OF_DAY);
										Alarm_Minute = c.get(Calendar.MINUTE);
										new TimePickerDialog(context,
												new TimePickerDialog.OnTimeSetListener() {
													@Override
													public void onTimeSet(TimePicker view,
																int hourOfDay, int minute) {
														// Same two-digit padding, so 6:05 pm shows as
														// "18:05", while the fields keep the plain ints 18
														// and 5.
														String Alarm_hour = hourOfDay < 10? String.valueOf("0"+hourOfDay): String.valueOf(hourOfDay);
														String Alarm_minute = minute < 10? String.valueOf("0"+minute):String.valueOf(minute);
														Alarm_Hour = hourOfDay;
														Alarm_Minute = minute;
														textView_alarm_time.setText(Alarm_hour + ":"+ Alarm_minute);}
												}, Alarm_Hour, Alarm_Minute, true).show();}});
									switchView_alarm.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
										@Override
										public void onSwitchChanged(View view,boolean isChecked) {
											// Mode changes right away here, but the positive
											// button reads the switch again, so the saved mode is
											// the switch state at confirmation.
											if(isChecked){
												mode = 1;
											}else{
												mode = 0;
											}
									}
									});
									// Cancel leaves the entry unchanged; AlertDialog buttons
									// dismiss the dialog by themselves.
									builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										}
									});
										builder.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// The toast shows Alarm_Hour and Alarm_Minute as they
										// stand before the text below is parsed.
										Toast.makeText(context,Alarm_Hour + ":"+ Alarm_Minute,Toast.LENGTH_SHORT).show();
										String time = textView_alarm_time.getText().toString();
										// The time is read back from the text, so this works
										// whether or not the picker was used; "07:05" parses to
										// hour 7 and minute 5.
										String[] string = time.split(":");
										Alarm_Hour = Integer.parseInt(string[0]);
										Alarm_Minute = Integer.parseInt(string[1]);
										if(switchView_alarm.getSwitchStatus()){
											mode = 1;
										}else{
											mode = 0;
										}									
										// The entry is edited in place and list.set puts back the
										// same object; for example position 2 is saved with index
										// 3.
										SHX520AlarmClockEntity alarm = list.get(position);
										alarm.setH(Alarm_Hour);
										alarm.setS(Alarm_Minute);
										alarm.setMode(mode);
										alarm.setIndex(index+1);									
										list.set(position, alarm);
										schoolCheckAdapter.notifyDataSetChanged();
									}
									});
									builder.show();						
								}
						});
					}else{
						// On failure the adapter stays null, so the confirm button keeps doing
						// nothing.
						Toast.makeText(context, "Failed to load alarms", Toast.LENGTH_SHORT).show();
					}
				}
				  @Override
					public boolean isSuccessed(SHX520Alarmclock result) {
						return super.isSuccessed(result);
					}
				},null);
		
	}

	public void saveAlarm(){
		final Map<String, Object> alarm_parms = new HashMap<String, Object>();
		SHX520Alarmclock shx520Alarmclock = new SHX520Alarmclock();
		// Sends the whole list, edited or not, with the current device serial as its id.
		shx520Alarmclock.setSHX520AlarmClockEntity(list);
		shx520Alarmclock.set_id(VellezaConfig.getCurDeviceSerialnumber());
		alarm_parms.put("SHX520AlarmClock", shx520Alarmclock);
		mApiExcutor.excuteOnNewThread(Api.SHX5200SetAlarmclock, new ApiAction<String>() {
					@Override
					public String request(int reqId) {
						return NetHelper.getInstance().invoke(reqId,
								alarm_parms, String.class, context);
					}
					@Override
					public void response(ReturnValue result) {
						// Only a failure shows a toast; a successful save shows no message.
						if(result.isSuccess){
							String successString=(String) result.result;
						}else{
							Toast.makeText(context, "Failed to save alarms", Toast.LENGTH_SHORT).show();
						}	
					}
					public boolean isSuccessed(String result) {
						return super.isSuccessed(result);
					}
				},null);
	}
}

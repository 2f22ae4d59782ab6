/*
 * Shows a watch's family-protection screen: a firewall switch plus four buttons, each opening a
 * popup to edit one stored phone number (father, mother, SOS, listen). The switch and the numbers
 * are read and written through background calls on mApiExcutor, and the response callbacks update
 * the views. loadDeviceDetail fills the shared four-slot array and the device field. setPhoneNO
 * reads those to prefill the popup, and the popup's confirm button writes the edited value into
 * the array before sending it. initFirewallState is first called at the end of initNavBar, after
 * sv_switch is bound, because its response sets that switch.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.SHX520Device_Config;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

import java.util.HashMap;
import java.util.Map;

public class FamilyProtectFragmentago extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private Button imageButton_father_number = null;
	private Button imageButton_mother_number = null;
	private Button imageButton_sos_number = null;
	private Button imageButton_listener = null;
	private PopupWindow popupWindow = null;
	private View popView = null;
	private EditText editText = null;
	private Button button_sure = null;
	private Button button_cancel = null;
	private String nameString = null;
	private TextView textView_phone = null;
	private LayoutInflater layoutInflater;
	private ImageButton imageButton_switch_return;  //返回按钮
	private TextView textView_switch;// 标题
	private TextView tv_switch;
	private SwitchView sv_switch;
	private LinearLayout layout_firewall;
	private Device device;

	private String person_number = null;

	@Override
	public void initNavBar(View contentView) {
		super.initNavBar(contentView);
		textView_switch = (TextView) contentView.findViewById(R.id.textView_switch);
		tv_switch = (TextView) contentView.findViewById(R.id.tv_switch);
		layout_firewall=(LinearLayout)contentView.findViewById(R.id.layout_firewall);
		tv_switch.setText(R.string.firewall_switch);
		textView_switch.setText(R.string.family_protect);
		imageButton_switch_return = (ImageButton) contentView.findViewById(R.id.imageButton_switch_return);
		// For device type ID 43 the firewall row is hidden; with no current device the row stays
		// visible.
		if(VellezaConfig.getCurDevice() != null){
			if (VellezaConfig.getCurDevice().getDeviceTypeID() == 43){
				layout_firewall.setVisibility(View.GONE);
			}
		}

		imageButton_switch_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doReturn();
			}
		});
		sv_switch = (SwitchView) contentView.findViewById(R.id.sv_switch);
		// Each toggle sends the new state as Flag. One second after the response, the config is
		// read again so the switch shows the state the server reports rather than the state that
		// was tapped.
		sv_switch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(View view, final boolean open) {
				mApiExcutor.excuteOnNewThread(Api.SHX520FireWallSetting, new ApiAction<String>() {

					@Override
					public String request(int timeout) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
						params.put("Flag",open);
						return mNetHelper.invoke(timeout, params, String.class,context);
					}

					@Override
					public boolean isSuccessed(String result) {
						return super.isSuccessed(result);
					}

					@Override
					public void response(ReturnValue retVal) {
						if (retVal.isSuccess == true) {
							ToastUtil.show(context,context.getResources().getString(R.string.tips_data_operation_success));
						}
						// This runs whether or not the write succeeded, so a failed toggle is also
						// re-read from the server after 1000 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								initFirewallState();	
							}
						}, 1000);
					}

				}, null);
			}
		});
		initFirewallState();
	}

	/**
	 * Fetches the device config and drives the switch from it. isSuccessed accepts a result only
	 * when the base check passes and getFanghuoqiang() equals "true", so any other value,
	 * including null, is rejected like a failed request. response then uses retVal.isSuccess as
	 * the switch position and to choose the on or off toast.
	 */
	private void initFirewallState() {
		mApiExcutor.excuteOnNewThread(Api.GetSHX520_Config, new ApiAction<SHX520Device_Config>(){
			public SHX520Device_Config request(int timeout){
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
				return mNetHelper.invoke(timeout, params, SHX520Device_Config.class,context);
			}
			public boolean isSuccessed(SHX520Device_Config result){
				if(super.isSuccessed(result)){
					return "true".equals(result.getFanghuoqiang());
				}
				return false;
			}

			@Override
			public void response(ReturnValue retVal){
				SHX520Device_Config c=(SHX520Device_Config)retVal.result;
				sv_switch.setSwitchStatus(retVal.isSuccess);
				if(retVal.isSuccess == true){
					ToastUtil.show(context,R.string.fire_wall_on);
				}else{
					ToastUtil.show(context,R.string.fire_wall_off);
				}
			}
		}, null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,    Bundle savedInstanceState) {
		initPreviousPage();
		this.layoutInflater = inflater;
		// Inflated without a parent. All four number buttons share mOnClickListener, which
		// dispatches by view id.
		rootView = inflater.inflate(R.layout.fragment_familyprotect27, null);
		imageButton_father_number = (Button)rootView.findViewById(R.id.imageButton_father);
		imageButton_mother_number = (Button)rootView.findViewById(R.id.imageButton_mother);
		imageButton_sos_number = (Button)rootView.findViewById(R.id.imageButton_sos);
		imageButton_listener = (Button)rootView.findViewById(R.id.imageButton_listener);
		imageButton_father_number.setOnClickListener(mOnClickListener);
		imageButton_mother_number.setOnClickListener(mOnClickListener);
		imageButton_sos_number.setOnClickListener(mOnClickListener);
		imageButton_listener.setOnClickListener(mOnClickListener);
		// Starts loading the device right away, so the numbers are usually ready before a button
		// is tapped.
		loadDeviceDetail();
		return rootView;
	}

	/**
	 * Passes the tapped view's id to setPhoneNO, which maps it to a label, a slot tag and the
	 * current number.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setPhoneNO(v.getId());
		}
	};

	/**
	 * Holds four phone numbers in slot order ButtonNo1, ButtonNo2, SOSNo, ListenNo. The slot index
	 * equals the tag setPhoneNO puts on button_sure (father 0, mother 1, SOS 2, listen 3).
	 * loadDeviceDetail fills all slots, and the confirm handler updates one slot before each send.
	 */
	private final String[] array={"","","",""};
	/**
	 * Opens the edit popup for one number. A second tap while the popup is showing is ignored.
	 */
	private void setPhoneNO(int id) {
		if (popupWindow != null && popupWindow.isShowing())
			return;
		int tag = 0;
		String name=null;
		SHX520Device_Config rDeviceConfig = null;
		boolean hasConfig = false;
		// With no device loaded yet, a load is started and the popup opens with an empty field.
		// loadDeviceDetail's response fills the field later if the popup is still showing.
		if(device == null){
			loadDeviceDetail();
		}else{
			 rDeviceConfig = this.device.getSHX520Device_Config();
			hasConfig = rDeviceConfig != null;
		}
		// Example: tapping the SOS button sets name to the SOS label, nameString to the config's
		// SOS number (or "" without a config) and tag to 2.
		switch (id) {
		case R.id.imageButton_father:
			name = context.getResources().getString(R.string.father);
			nameString=hasConfig?
					rDeviceConfig.getButtonNo1():"";
					break;

		case R.id.imageButton_mother:
			name = context.getResources().getString(R.string.mother);
			nameString=hasConfig?
					rDeviceConfig.getButtonNo2():"";
					tag=1;
					break;

		case R.id.imageButton_sos:
			name = context.getResources().getString(R.string.sos);
			nameString=hasConfig?
					rDeviceConfig.getSOSNo():"";
					tag=2;
					break;
		case R.id.imageButton_listener:
			name = context.getResources().getString(R.string.listen);
			nameString=hasConfig?
					rDeviceConfig.getListenNo():"";
					tag=3;
					break;
		}
		// The popup and its buttons are built once, on first use, and then reused; each later call
		// only relabels and retags them.
		if(popupWindow == null){
			popView = this.layoutInflater.inflate(R.layout.popwindow_parent_phone, null);
			textView_phone = (TextView) popView.findViewById(R.id.textView_phone);
			editText = (EditText)popView.findViewById(R.id.editText_name);
			// Sized from the screen with integer arithmetic: a 1080 x 1920 px screen gives a 720 x
			// 768 px popup.
			popupWindow = new PopupWindow(popView, context.getScreenPxWidth()*2/3, context.getScreenPxHeight()*2/5);
			// Focusable so the EditText can receive keyboard input.
			popupWindow.setFocusable(true); 
			popupWindow.setOutsideTouchable(false); 
			button_cancel = (Button)popView.findViewById(R.id.button_cancel);
			button_sure = (Button)popView.findViewById(R.id.button_sure);
			button_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the listen number (tag 3) may be sent without a loaded device, because
					// its request carries ListenNo alone. The other path resends all four slots,
					// so the untouched slots must already have been filled by loadDeviceDetail.
					if((Integer) button_sure.getTag() != 3 && device == null){
						ToastUtil.show(context,R.string.tips_data_operation_fail);
						return;
					}
					nameString = editText.getText().toString();
					nameString = nameString == null ? "" : nameString;
					// The field is cleared before the request starts; nameString keeps the typed
					// value for request to store.
					editText.setText("");
					if((Integer) button_sure.getTag() == 3){
						mApiExcutor.excuteOnNewThread(Api.SHX520SetListenNo, new ApiAction<String>(){
							
							@Override
							public String request(int timeout) {
								Map<String, Object> params = new HashMap<String, Object>();
								int id = (Integer) button_sure.getTag();
		    					// array[3] is updated too, so a later full send also carries the
		    					// new listen number.
		    					array[id] = nameString;
								params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
		    					params.put("ListenNo", array[3]);
								return mNetHelper.invoke(timeout, params, String.class,context);
							}
							@Override
							public void response(ReturnValue result) {
								if(result.isSuccess == true){
									ToastUtil.show(context,result.result.toString());
									// After a successful write the device is reloaded, so array
									// and the prefill config match the server. The popup is
									// dismissed in either case.
									loadDeviceDetail();
								}else{
									ToastUtil.show(context,R.string.tips_data_operation_fail);
		    					 }
								popupWindow.dismiss();
							}
						},null);
					}else{
		    				mApiExcutor.excuteOnNewThread(Api.SHX520SetManyPhoneConfig, new ApiAction<String>(){
		    					
		    					@Override
		    					public String request(int timeout) {
		    						Map<String, Object> params = new HashMap<String, Object>();
		    						int id = (Integer) button_sure.getTag();
		    						// Writes the edited number into its slot. The three unchanged
		    						// slots are resent as last loaded, so the server always
		    						// receives the full set of four.
		    						array[id] = nameString;
		    						params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
		    						params.put("ButtonNo1", array[0]);
		    						params.put("ButtonNo2", array[1]);
		    						params.put("SOSNo", array[2]);
		    						params.put("ListenNo", array[3]);
		    						return mNetHelper.invoke(timeout, params, String.class,context);
		    					}

		    					@Override
		    					public void response(ReturnValue result) {
		    						if(result.isSuccess == true){
		    							ToastUtil.show(context,result.result.toString());
		    							loadDeviceDetail();
		    						}else{
		    							ToastUtil.show(context,R.string.tips_data_operation_fail);
		    						}
		    						popupWindow.dismiss();
		    					}
		    				},null);
					}
				}
			});

			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only clears the field and closes the popup; nothing is sent and array
					// is unchanged.
					editText.setText("");
					popupWindow.dismiss();
				}
			});
		}
		textView_phone.setText(name);
		// editText carries the tapped view id, which loadDeviceDetail reads back. button_sure
		// carries the slot index, which the confirm handler reads.
		editText.setTag(id);
		button_sure.setTag(tag);
		editText.setText(nameString);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}


	/**
	 * Fetches the device detail. On success only, it stores the result in device, applies its work
	 * mode through VellezaConfig and copies the four numbers into array. On failure, device and
	 * array keep their previous values.
	 */
	void loadDeviceDetail(){
		mApiExcutor.excuteOnNewThread(Api.GetDeviceDetial, new ApiAction<Device>() {
			public Device request(int timeout){
				logger.i("LoadDeviceDetailTask", "LoadDeviceDetailTask开始获取设备信息...");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("SerialNumber", VellezaConfig.getCurDeviceSerialnumber());
				// The device field is set in response, and only after a successful load.
				return NetHelper.getInstance().invoke(timeout, params, Device.class,context);
			}
			public void response(ReturnValue result) {
				Device device2 = (Device)result.result;
				logger.i("loadDeviceDetail()", "获取完毕！result: "+device2);
				if(!result.isSuccess) 
					return;
				device = device2;
				SHX520Device_Config rDeviceConfig = device2.getSHX520Device_Config();
				boolean hasConfig = rDeviceConfig != null;
				if(hasConfig)
					VellezaConfig.switchWorkMode(context,
							rDeviceConfig.getWorkMode());

				// Each slot falls back to "" when there is no config or the value is null, so
				// array never holds null.
				array[0]=hasConfig && 
						rDeviceConfig.getButtonNo1() != null ? 
								rDeviceConfig.getButtonNo1() : "";
								array[1]=hasConfig &&
										rDeviceConfig.getButtonNo2() != null ? 
												rDeviceConfig.getButtonNo2() : "";
												array[2]=hasConfig && 
														rDeviceConfig.getSOSNo() != null  ? 
																rDeviceConfig.getSOSNo() : "";
																array[3]=hasConfig &&
																		rDeviceConfig.getListenNo() != null ? 
																				rDeviceConfig.getListenNo() : "";

																				// If the popup is open, its field is refreshed from
																				// the new array using the view id stored on
																				// editText. This overwrites any text typed before
																				// the load finished.
																				if(popupWindow != null && popupWindow.isShowing()){
																					int id = (Integer) editText.getTag();
																					switch (id) {
																					case R.id.imageButton_father:
																						nameString = array[0];
																						break;

																					case R.id.imageButton_mother:
																						nameString = array[1];
																						break;

																					case R.id.imageButton_sos:
																						nameString = array[2];
																						break;
																					case R.id.imageButton_listener:
																						nameString = array[3];
																						break;
																					}
																					editText.setText(nameString);
																				}
			}
		}, null);
	}
}

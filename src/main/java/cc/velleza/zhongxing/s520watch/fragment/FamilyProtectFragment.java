/*
 * Shows a watch's phone book and lets the user edit it. A load asks the server for the phone book
 * and fills oriList with every returned slot and list with the slots that have both a name and a
 * number; the RecyclerView shows list. Deletes change oriList in place, and SetPhoneBook then
 * uploads all of oriList and reloads on success, so oriList is the copy that goes to the server.
 * Devices that are not 4G watches always have ten slots: a delete blanks a slot instead of
 * removing it, and the add button is hidden once ten contacts show. The EventBus is registered in
 * onCreateView and unregistered in onDestroyView; the broadcast receiver is registered in onAttach
 * and unregistered in onDetach.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.activity.ContactActivity;
import cc.velleza.zhongxing.s520watch.activity.PhoneActivity;
import cc.velleza.zhongxing.s520watch.adapter.FamilyprotectAdapter;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.ContactsEntity;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.entity.TypeBean;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.utils.Utils;

import cn.yc.base.bean.message.MainMessage;
import cn.yc.base.listener.BaseOnItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyProtectFragment extends BaseFragment {

	private Button btn_phone_save;
	/**
	 * Displayed contacts. They are the same entity objects that are added to oriList, so a row can
	 * be traced back to its slot with equals or indexOf.
	 */
	private ArrayList<ContactsEntity> list;
	/**
	 * Every slot returned by the server, in server order, including empty ones; this list is sent
	 * both on upload and to the contact pages.
	 */
	private ArrayList<ContactsEntity> oriList;
	
	/**
	 * Numbers of every loaded slot in slot order, rebuilt on each successful load.
	 */
	private ArrayList<String> phone_list;
	private RecyclerView mRecyclerview;
	private File file;
	private FamilyprotectAdapter adapter;
	private TextView textView_title;
	private ImageButton imageButton_return;
	private ImageButton imageButton_setting;
	
	private String ALBUM_PATH = VellezaConfig.Photo_RCV;
	private String path = "";
	private String headPic = "_head.jpg";

	/**
	 * Stays false until onCreateView reads the current device, which happens after the first load
	 * request has been started.
	 */
	private boolean Is4GWatch;
	
	private final String contactPictrueDir = "contacts";
	private Bitmap photo = null;
	/**
	 * Captured when the fragment is constructed; unlike the upload and load requests, it does not
	 * follow later changes of the current device.
	 */
	private String selectSerial = VellezaConfig.getCurDeviceSerialnumber();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void initNavBar(View view) {
		super.initNavBar(view);
		view.setBackgroundResource(R.color.tab_bg);
		FrameLayout rLayout = (FrameLayout) view.findViewById(R.id.rl_layout);
		rLayout.setVisibility(View.VISIBLE);
		TextView textTitle = (TextView) view.findViewById(R.id.tv_title_c);
		textTitle.setVisibility(View.GONE);
		textView_title = (TextView) view.findViewById(R.id.tv_title);
		
		imageButton_return = (ImageButton) view.findViewById(R.id.ibtn_title_lft);
		imageButton_setting = (ImageButton) view.findViewById(R.id.ibtn_add);
		imageButton_setting.setImageResource(R.drawable.nub_bd_0);
		imageButton_return.setOnClickListener(listener);
		imageButton_return.setVisibility(View.VISIBLE);
		view.findViewById(R.id.base_btn_left).setVisibility(View.GONE);
		imageButton_setting.setOnClickListener(listener);
		
		// Same rule as checkIfNeedHidenAddedButton: only devices that are not 4G watches are
		// capped, at ten shown contacts.
		if(!Is4GWatch){
			if(list != null && list.size() >= 10 ){
				imageButton_setting.setVisibility(View.INVISIBLE);
			}else{
				imageButton_setting.setVisibility(View.VISIBLE);
			}
		}else{
			imageButton_setting.setVisibility(View.VISIBLE);
		}
		
		textView_title.setText(R.string.function_phonebook);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_title_lft:
				doReturn();
				break;
			case R.id.ibtn_add:
				// On 4G watches an icon is picked first; the dialog's result comes back through
				// onActivityResult under this request code.
				if(Is4GWatch){
					ContactIconSelectDialogFragment dialog = new ContactIconSelectDialogFragment();
					dialog.setTargetFragment(FamilyProtectFragment.this, 16720717);
					dialog.show(getFragmentManager(), "ContactIconSelectDialogFragment");
            	}else{
            		// The cap counts shown contacts, not slots. Below ten, the phone book page
            		// opens; the pos, number and name passed here are ignored on that branch.
            		if(list.size()>=10){
    					return;
    				}else{
    					doIntent(-1,"","",false);
    				}
            	}
				break;
				
			default:
				break;
			}
		}
		
	};

	/**
	 * 打开通讯录相关页面，true打开单个联系人，false打开电话簿
	 */
	private void doIntent(int pos,String number,String name,boolean isFromBtn) {
		// The single-contact page gets the slot index, current values and full slot list with
		// request code 1; the phone book page gets only the slot list with request code 2.
		// onActivityResult reloads on result code 2 whatever the request code.
		Intent intent;
		if(isFromBtn){
			intent = new Intent(context, ContactActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putInt("pos",pos);
			mBundle.putString("number", number);
			mBundle.putString("name", name);
			mBundle.putParcelableArrayList("Contacts", oriList);
			intent.putExtras(mBundle);
			startActivityForResult(intent, 1);
		}else{
			intent = new Intent(context, PhoneActivity.class);
			intent.putParcelableArrayListExtra("Contacts",oriList);
			startActivityForResult(intent, 2);
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initPreviousPage();
		rootView = inflater.inflate(R.layout.fragment_familyprotect, null);	
		btn_phone_save = (Button) rootView.findViewById(R.id.btn_phone_save);
		mRecyclerview = (RecyclerView) rootView.findViewById(R.id.familyprotect_recycler);
		list=new ArrayList<ContactsEntity>();
		oriList = new ArrayList<ContactsEntity>();
		phone_list = new ArrayList<String>();
		
		btn_phone_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 保存
				SetPhoneBook();

			}
		});
		
		// For serial 123 this gives the album path followed by "123/contacts/", the folder passed
		// to the adapter and wiped after each successful upload.
		path = ALBUM_PATH + selectSerial + File.separator + contactPictrueDir + File.separator;
		Utils.createDirs(path);
		
		// This dialog stays up until the load response stops it.
		context.showProgressDialog(R.string.on_load_data_wait);
		GetPhoneBook();

		mRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		Device device = VellezaConfig.getCurDevice();
		// The load started above is already running; its response reads this flag while parsing,
		// so it must be set before that response is handled.
		Is4GWatch = device != null && device.getDeviceTypeID() == VellezaConfig.SupportDeviceType.S4GWatch.getType();
		
		EventBus.getDefault().register(this);
		return rootView;
	}

	
	

	@Override
	public void onResume() {
		super.onResume();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The adapter is dropped so the next successful load creates a new one for the new view.
	 */
	@Override
	public void onDestroyView() {
		// This undoes the EventBus registration made in onCreateView.
		EventBus.getDefault().unregister(this);
		if (adapter != null) {
			adapter.clear();
		}
		if (list != null) {
			list.clear();
		}
		adapter = null;
		super.onDestroyView();
	}

	/**
	 * 注册广播接收器
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		//注册滑动或点击菜单广播
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW);
		// Registered on the host context, which is why onDetach unregisters it on the same
		// context.
		this.context.registerReceiver(receiver,mIntentFilter);
				
	}
	
	
	
	@Override
	public void onDetach() {
		if (receiver != null) 
			context.unregisterReceiver(receiver);
		super.onDetach();
	}
	
	private BaseOnItemListener<TypeBean> mListener = new BaseOnItemListener<TypeBean>() {
		
		@Override
		public void itemClick(@Nullable TypeBean t) {
			// Type 10 deletes row t.index and type 20 edits it. A 4G watch drops the matching
			// slot, so the list shrinks; other devices put an empty entity in its place, so the
			// other slots keep their positions. The upload runs even if no slot matched.
			if (t.type == 10) {
				
				context.showProgressDialog(R.string.loading);
				
				//删除以前
				for(int i = 0;i < oriList.size();i ++){
					
					if(list.get(t.index).equals(oriList.get(i))){
						if(Is4GWatch){
							oriList.remove(i);
						}else{
							oriList.set(i, new ContactsEntity());
						}
						adapter.remove(t.index);
						break;
					}
				}
				SetPhoneBook();
				
			}else if(t.type == 20){
				// The slot index in oriList, not the row index, is passed, because empty slots are
				// hidden from list.
				doIntent(oriList.indexOf(list.get(t.index)),list.get(t.index).getContactNumber(),list.get(t.index).getContactName(),true);
			}

		}
	};
	
	
	/**
	 * 上传通讯录
	 */
	private void SetPhoneBook() {
		// The request runs on a new thread and the response through the executor's callback. The
		// three arrays have the same length, and index i in each describes slot i.
		mApiExcutor.excuteOnNewThread(Api.SHX520SetPhoneBook_V2, new ApiAction<String>() {
			
			@Override
			public String request(int apiId) {
				JSONObject json = new JSONObject();
				JSONArray pl = new JSONArray();
				JSONArray name = new JSONArray();
				JSONArray icon = new JSONArray();
				//规整电话本数据，以免漏掉头像数据
				for(int i = 0; i < oriList.size(); i ++){
					pl.put(oriList.get(i).getContactNumber());
					name.put(oriList.get(i).getContactName());
					icon.put(oriList.get(i).getIconStr());
				}
				try {
					json.put("_id", VellezaConfig.getCurDeviceSerialnumber());
					json.put("PL", pl);
					json.put("Name", name);
					json.put("Icon", icon);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String strJson = json.toString();
				//合成要传入服务端的格式
				try {
					JSONObject jsonLOGIN = new JSONObject();
					jsonLOGIN.put("entity", strJson);
					String str = jsonLOGIN.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The contact object goes in as a JSON value, not a quoted string, for example
				// {"entity":{"_id":"123","PL":[...],"Name":[...],"Icon":[...]}}.
				String strTHEME = "{\"entity\":"+strJson+"}";
				return mNetHelper.invoke(apiId, strTHEME, String.class, context);
			}
			
			@Override
			public void response(ReturnValue response) {
				if (response.isSuccess) {
					// The stored icons are deleted before reloading; the progress dialog stays up
					// until the reload's response stops it.
					Utils.deleteFileAll(new File(path));
					GetPhoneBook();
				} else {
					context.stopProgressDialog();
					ToastUtil.show(
							context,
							context.getResources().getString(
									R.string.tips_data_operation_fail));
				}
			}
		}, null);
	}

	/**
	 * 获取通讯录
	 */
	private void GetPhoneBook(){
		Log.e(TAG, "GetPhoneBook()");
		mApiExcutor.excuteOnNewThread(Api.SHX520GetPhoneBook_V2,
				new ApiAction<JSONObject>() {

					@Override
					public JSONObject request(int apiId) {
						Map<String, Object> params = new HashMap<String, Object>();
						// The serial is read when the request runs, so it follows the current
						// device.
						params.put("Serialnumber", VellezaConfig.getCurDeviceSerialnumber());
						return NetHelper.getInstance().invoke(apiId, params,
								JSONObject.class, context);
					}

					@Override
					public void response(ReturnValue response) {
						context.stopProgressDialog();
						Log.e(TAG, "获取电话1 "+response.isSuccess);
						if (response.isSuccess) {
							JSONObject js = (JSONObject) response.result;
							Log.e(TAG, "获取电话2 "+js.toString());
							try {
								// Everything is cleared before parsing, so a parse error leaves
								// only the slots read before it.
								list.clear();
								if(adapter != null){
									adapter.clear();
								}
								oriList.clear();
								phone_list.clear();
								JSONObject obj = new JSONObject(
										response.result.toString());
								JSONArray obj_phonelist = obj
										.optJSONArray("PL");
								JSONArray obj_namelist = obj
										.optJSONArray("Name");
								JSONArray obj_iconlist = obj
										.optJSONArray("Icon");
								String name = "";
								String phone = "";
								//非4G手表只有10项
								int len = 10;
								if(Is4GWatch){
									len = obj_namelist.length();
								}
								for (int i = 0; i < len; i++) {
									ContactsEntity e = new ContactsEntity();
									if (obj_phonelist != null) {
										phone = obj_phonelist.getString(i);
										e.setContactNumber(phone);
										phone_list.add(phone);
									}
									if(obj_iconlist != null){
										e.setIconStr(obj_iconlist.getString(i));
									}
									
									if (obj_namelist != null) {
										name = obj_namelist.getString(i);
										e.setContactName(name);
									}
									// A slot with number "123" and an empty name stays in oriList,
									// so it is uploaded again, but it is not shown. If PL is
									// missing, phone stays empty and no row is shown.
									if (!name.equals("") && !phone.equals("")) {
										list.add(e);
									}
									oriList.add(e);

								}
							} catch (JSONException e) {
								logger.e("lym","GetPhoneBook==="+e.toString());
							}catch (Exception e1) {
								logger.e("lym","GetPhoneBook==="+"e1"+e1.toString());
							}
							Log.e(TAG,"获取电话3 size="+list.size());
							if (adapter == null) {
								adapter = new FamilyprotectAdapter(context,
										list,path,mListener);
								mRecyclerview.setAdapter(adapter);
							} else {
								adapter.setData(list);
							}

							checkIfNeedHidenAddedButton();
							
							// The return only skips the success toast.
							if(list.size()<=0){
								ToastUtil.show(context, context.getResources().getString(R.string.tips_no_data));
								return;
							}else{
								ToastUtil.show(context, context.getResources().getString(R.string.tips_data_load_success));
							}
						} else {
							// On failure, only the shown list is emptied; oriList keeps the last
							// loaded slots.
							list.clear();
							if(adapter == null){
								adapter = new FamilyprotectAdapter(context,
										list,path, mListener);
								mRecyclerview.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
						}
						checkIfNeedHidenAddedButton();

					}

				}, null);
	}

	/**
	 * If the nav bar is not built yet, the check runs once more after 100 ms; if the button is
	 * still missing then, nothing changes.
	 */
	private void checkIfNeedHidenAddedButton() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(imageButton_setting != null){
					if(list.size() >= 10 && !Is4GWatch){
						imageButton_setting.setVisibility(View.INVISIBLE);
					}else{
						imageButton_setting.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		if (imageButton_setting == null) {
			rootView.postDelayed(runnable, 100);
		} else {
			runnable.run();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action_str = intent.getAction();
			logger.e("lym", "onReceive=======");

			if (action_str.equals(Utils.BROCAST_ACTION_FOR_SLIDEDELETELISTVIEW)) {
				FamilyprotectAdapter adapter = FamilyProtectFragment.this.adapter;
			}
		}
	};

	/**
	 * Delivered on the main thread; the matching key reloads through the same path as result code
	 * 2.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshData(MainMessage message) {
		if ("Key_FamilyProtectFragment_refreshData".equals(message.getMsg())) {
			onActivityResult(0, 2, null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 2){
			context.showProgressDialog(R.string.on_load_data);
			GetPhoneBook();
			
		}else if(requestCode == 16720717 && resultCode == Activity.RESULT_OK){
    		data.setComponent(new ComponentName(context, ContactActivity.class));
    		Bundle bundle = data.getExtras();
    		
    		bundle.putInt("pos", -1);
    		bundle.putParcelableArrayList("Contacts", oriList);
    		
    		bundle.putString("name",context.getResources().getStringArray(R.array.user_type_58)[bundle.getInt("ContactIconTypePosition")]);
    		data.putExtras(bundle);
    		context.startNewActivityPageToggle(data);
    	}
	
	}
}

/*
 * Base screen for the app's activities: it forwards each lifecycle step to an optional
 * oemBaseActivity, shows progress and alert dialogs and toasts, and reads screen size. It keeps
 * two fragment registries: mFragmentList, an ordered stack of wrappers, and the
 * ActionStore/FragmentStore pair keyed by a fragment id. notifyToFragment uses that pair to hand
 * parameters to a fragment and run its callback. The fragment held in mFragment receives activity
 * results, key presses and touches first. On resume, if the user has been idle too long, it
 * re-logs in on a background thread and logs out if that fails.
 */
package cc.velleza.zhongxing.s520watch.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.broadcastreceiver.XSKSystemBroadcastReceiver;
import cc.velleza.zhongxing.s520watch.config.VellezaApplication;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device;
import cc.velleza.zhongxing.s520watch.entity.FragmentBeanData;
import cc.velleza.zhongxing.s520watch.fragment.AlarmClockFragment;
import cc.velleza.zhongxing.s520watch.fragment.BaseFragment;
import cc.velleza.zhongxing.s520watch.fragment.ChartsFragment;
import cc.velleza.zhongxing.s520watch.fragment.CurriculumScheduleFragment;
import cc.velleza.zhongxing.s520watch.fragment.DeviceManageFragment;
import cc.velleza.zhongxing.s520watch.fragment.EarlyeducationFragment;
import cc.velleza.zhongxing.s520watch.fragment.ElectronicfenceFragment;
import cc.velleza.zhongxing.s520watch.fragment.FamilyProtectFragment;
import cc.velleza.zhongxing.s520watch.fragment.GoogleMapFragment;
import cc.velleza.zhongxing.s520watch.fragment.MapFragment;
import cc.velleza.zhongxing.s520watch.fragment.MessageCenterFragment;
import cc.velleza.zhongxing.s520watch.fragment.SlidingFragment;
import cc.velleza.zhongxing.s520watch.fragment.TuLingEduFragment;
import cc.velleza.zhongxing.s520watch.fragment.WifiConnectFragment;
import cc.velleza.zhongxing.s520watch.listener.OnNotificationListener;
import cc.velleza.zhongxing.s520watch.service.PopMessageService;
import cc.velleza.zhongxing.s520watch.utils.ApiExcutor;
import cc.velleza.zhongxing.s520watch.utils.LogUtil;
import cc.velleza.zhongxing.s520watch.utils.NetHelper;
import cc.velleza.zhongxing.s520watch.utils.RunningTaskUtils;
import cc.velleza.zhongxing.s520watch.utils.ScreenUtils;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity implements OnNotificationListener {
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    public String TAG = getClass().getSimpleName();
    protected BaseActivity context = this;
    /**
     * Shared by the four screen-size getters; each getter refills it from the display before
     * reading, so stale values are never returned.
     */
    private DisplayMetrics metric = new DisplayMetrics();

    /**
     * Only read in this class; while it is null, every forwarding step in the lifecycle overrides
     * is skipped.
     */
    protected OEMBaseActivity oemBaseActivity;
    /**
     * Holds at most one progress dialog; showProgressDialog dismisses the previous one before
     * replacing this reference.
     */
    protected ProgressDialog dialog ;

    protected LogUtil.AndroidLogger Log = LogUtil.getLogger(this);
    /**
     * Second name for the same logger object, so both fields write through one logger.
     */
    protected LogUtil.AndroidLogger logger = Log;

    protected ApiExcutor mApiExcutor;

    protected NetHelper mNetHelper = NetHelper.getInstance();

    /**
     * Keyed by the same fragment ids as FragmentStore; configNotification fills both together,
     * onFragmentDetach clears both together, and notifyToFragment reads both.
     */
    protected SparseArray<BaseFragment.ActionCallBack> ActionStore = new SparseArray<BaseFragment.ActionCallBack>() ;

    protected SparseArray<BaseFragment> FragmentStore = new SparseArray<BaseFragment>() ;

    protected InputMethodManager mInputMethodManager ;

    protected int mAlpha = 0 ;

    public void selectedTab() {}

    /**
     * Ordered list of fragment wrappers maintained by addFragment and removeFragmnet; when it has
     * exactly two entries, index 1 is treated as the slot that feature fragments replace in place.
     */
    public ArrayList<FragmentBeanData> mFragmentList = new ArrayList<>();

    public String getImageDiskCacheDir() {
        return imageDiskCacheDir;
    }

    /**
     * Casts the stored fragment, so it throws ClassCastException if mFragment holds a fragment
     * that is not this package's BaseFragment.
     */
    public BaseFragment getmFragment() {
        return (BaseFragment) mFragment;
    }

    public void setmFragment(BaseFragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Current fragment that gets activity results, key presses and touch events; set through
     * onAttach or setmFragment.
     */
    protected Fragment mFragment;

    public String imageDiskCacheDir;
    protected Map<Integer,Object> excuteResult;


    protected abstract void initViews();

    protected abstract void registerListeners();


    /**
     * Called after every setContentView(int), so overriding it changes the status bar on every
     * screen that sets a layout.
     */
    protected void setStatusBar(){
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tab_bg));
    }

    protected void updateView() {};

    /**
     * Synchronized so two callers cannot both see a null map and each create one; a later result
     * with the same businessCode replaces the earlier one.
     */
    public synchronized void updateDataByBusiness(int businessCode,Map<String,Object> result) {
        if(excuteResult == null) {
            excuteResult = new HashMap<Integer,Object>();
        }

        excuteResult.put(businessCode,result);
    }

    /**
     * Static, so the flag is shared by every activity instance rather than held per screen.
     */
    protected static Boolean isMessagePush = true;
    /**
     * Stores the flag, copies it into PopMessageService.isRunning, and broadcasts
     * XSKSystemBroadcastReceiver.ACTION with OPTION 1 to enable or OPTION 2 to disable.
     */
    public void enablePushMessage(boolean enable) {
        isMessagePush = enable;
        PopMessageService.isRunning  = isMessagePush;

        Intent intent = new Intent(XSKSystemBroadcastReceiver.ACTION);
        if (enable) {
            intent.putExtra("OPTION", 1) ;
        } else {
            intent.putExtra("OPTION", 2) ;
        }

        sendBroadcast(intent);
    }

    /**
     * Walks the manager's fragments from last to first and returns the most recently added one
     * whose class equals className exactly; subclasses do not match, and an empty or null list
     * gives null.
     */
    public Fragment getFragment(FragmentManager manager,Class<? extends Fragment> className) {
        Fragment fragment = null;
        List<Fragment> fragments = manager.getFragments() ;
        if(fragments != null && !fragments.isEmpty()) {

            for(int i = fragments.size() - 1 ; i >= 0 ; i--) {
                fragment = (Fragment)fragments.get(i) ;
                if(fragment != null
                        && fragment.getClass().equals(className)) {
                    return fragment ;
                }
            }

        }

        return null ;
    }


    /**
     * Dismisses but keeps the reference, so a later dismiss on the same dialog is harmless.
     */
    public void dismissProgressDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * An Integer msg is read as a string resource id, any other object is shown through toString,
     * and null shows the default loading text. For example, passing "Saving" shows that text as
     * is. The dialog can be cancelled with back.
     */
    public void showProgressDialog(Object msg) {
        dismissProgressDialog();
        dialog =new ProgressDialog(BaseActivity.this);
        if(msg !=null){
            if(msg instanceof Integer) {
                dialog.setMessage(getResources().getString((Integer)msg));
            } else {
                dialog.setMessage(msg.toString());
            }
        }else{
            dialog.setMessage(getResources().getString(R.string.tips_data_onLoad));
        }
        dialog.setCancelable(true);
        dialog.show();
    }

    public void stopProgressDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }



    protected boolean CheckNetWorkState() {
        return NetHelper.checkNetWorkStatus(BaseActivity.this, true);
    }


    /**
     * The transition override must come right after startActivity so it applies to this launch.
     */
    public void startNewActivityPageToggle(Intent intent){
        startActivity(intent);

        overridePendingTransition(R.anim.activity_page_zoomin, R.anim.activity_page_zoomout);
    }

    /**
     * Takes a View so it can serve as a click handler; the view is ignored, and control goes
     * through onBackPressed, which here finishes the activity.
     */
    public void returnBack(View button) {
        onBackPressed() ;
    }


    protected int mStatusBarColor;
    protected LinearLayout menuView;
    protected Button menu_exit;
    protected Button menu_logout;




    /**
     * Resolves both string ids and delegates, so the button and listener rules of the CharSequence
     * version apply.
     */
    public AlertDialog showTips(int titleId, int msgId, int buttonCounts,
                                MyDialogClickEvent listener, int... buttons) {
        return showTips(getString(titleId),getString(msgId),buttonCounts,listener,buttons) ;
    }

    /**
     * Builds a dialog that cannot be dismissed by back or an outside touch, so the user has to
     * press one of its buttons. An empty title or message is left off, and a null listener becomes
     * one that just dismisses.
     */
    public AlertDialog showTips(CharSequence title, CharSequence msg,
                                int buttonCounts,MyDialogClickEvent listener,
                                int... buttons) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title) ;
        }

        if(!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg) ;
        }

        if(listener == null) {
            listener = new MyDialogClickEvent(true) ;
        }

        // buttons must hold at least buttonCounts resource ids. Index 0 is positive, 1 negative
        // and 2 neutral; the neutral button is added only when buttonCounts is exactly 3, and 0
        // gives no buttons.
        if(buttonCounts >= 1) {
            builder.setPositiveButton(buttons[0], listener) ;
        }
        if(buttonCounts >= 2) {
            builder.setNegativeButton(buttons[1], listener) ;
        }
        if(buttonCounts == 3) {
            builder.setNeutralButton(buttons[2], listener) ;
        }

        AlertDialog dialog = builder.create() ;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(VellezaApplication.getInstance());
        // Showing a dialog on a finishing or destroyed activity fails, so show is skipped in those
        // states; isDestroyed exists only from API 17, hence the version split.
        if(!isFinishing()) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!this.isDestroyed()) {
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Returned whether or not it was shown, so callers get a dialog object even when the
        // activity was finishing.
        return dialog ;
    }

    /**
     * Click handler shared by all buttons; with defaultDismiss false a click leaves the dialog
     * open, so the subclass or caller must dismiss it.
     */
    public static class MyDialogClickEvent implements DialogInterface.OnClickListener {
        boolean defaultDismiss ;

        public MyDialogClickEvent(boolean defaultDismiss) {
            this.defaultDismiss = defaultDismiss ;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(defaultDismiss) {
                dialog.dismiss() ;
            }
        }

    }


    /**
     * A null msg becomes the default success or failure text depending on result; an Integer,
     * given or defaulted, is then resolved as a string resource id before the centred short toast
     * is shown.
     */
    public void showToast(boolean result, Object msg) {
        if(result) {
            msg = msg == null ? getResources().getString(R.string.tips_data_load_success): msg;
        }else {
            msg = msg == null ? getResources().getString(R.string.tips_data_load_fail) : msg;
        }
        if(msg instanceof Integer) {
            msg = getResources().getString((Integer)msg) ;
        }
        ToastUtil.showToastCenter(context,msg.toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Converts physical pixel width to dp through ScreenUtils.px2dip.
     */
    public int getScreenDipWidth() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return ScreenUtils.px2dip(this, metric.widthPixels);
    }

    public int getScreenDipHeight() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return ScreenUtils.px2dip(this, metric.heightPixels);
    }

    public int getScreenPxWidth() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    public int getScreenPxHeight() {
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }



    /**
     * Relies on mInputMethodManager set in onCreate, so it must not be called before onCreate; a
     * null view does nothing.
     */
    public void hideInputMethod(View view) {
        if(view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0) ;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(oemBaseActivity != null){
            oemBaseActivity.onCreate(savedInstanceState);
        }

        // Restores the last-operation time only when this class's persisted flag is set, then
        // clears the flag so the next recreation does not restore again unless it is set anew.
        if (savedInstanceState != null && this.isNeedSaveInstanceState()) {

            this.setNeedSaveInstanceState(false);
            // A bundle without the key yields 0, which onResume treats as never having run.
            Long lastOperateTime = savedInstanceState.getLong("lastOperateTime");
            VellezaApplication.setLastOperateTime(lastOperateTime);
        }


        // Fetched once here; hideInputMethod depends on it.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;
        Log.i(BaseActivity.this.getClass().getSimpleName(), BaseActivity.this.getClass().getSimpleName() + "启动了");
        RunningTaskUtils.onActivityCreated(this);
        mApiExcutor = ApiExcutor.newInstance(this);
        // Window features must be requested before content is added, so subclasses have to call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * When false, onResume skips the idle-time check; subclasses clear it through
     * cancelCheckLoginTimeOut.
     */
    private boolean isCheckLoginTimeout = true;
    protected void cancelCheckLoginTimeOut(){
        isCheckLoginTimeout = false;
    }
    /**
     * The re-login check is skipped when it is disabled, when no operation time is recorded (0),
     * or when fewer than 1,000,000 ms (16 min 40 s) have passed. Example: last operation at T and
     * resume at T + 1,200,000 ms starts the thread. reLogin runs off the main thread, and if it
     * returns false, Logout runs from that same thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(oemBaseActivity != null){
            oemBaseActivity.onResume();
        }
        RunningTaskUtils.onActivityResumed(this);

        if(!isCheckLoginTimeout)
            return;
        long lastOperateTime = VellezaApplication.getLastOperateTime();
        if(lastOperateTime==0)
            return;
        if((System.currentTimeMillis()-lastOperateTime)<1000000)
            return;
        new Thread(){
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                if (!VellezaConfig.reLogin())
                    VellezaConfig.Logout(context, null);
            }
        }.start();

    }

    /**
     * The config key is the full class name plus a fixed suffix, so each activity class has its
     * own flag; a missing value counts as false.
     */
    protected boolean isNeedSaveInstanceState(){
        Boolean e = VellezaConfig.getFromConfig(this,this.getClass().getName()+"_isNeedSaveInstanceState",boolean.class);
        return  e == null ? false:e;
    }

    public void setNeedSaveInstanceState(boolean v){
        VellezaConfig.putInConfig(this,this.getClass().getName()+"_isNeedSaveInstanceState",v);
    }

    /**
     * An empty list just gets the new entry. With exactly two entries, where both the fragment at
     * index 1 and the new one are feature types from the list below, index 1 is swapped in place,
     * so [A, Map] plus Charts gives [A, Charts]. Otherwise, if this same instance is already
     * listed, its entry is written back unchanged and nothing is appended; if not, a new entry
     * goes on the end, so [A, B] plus Map gives [A, B, Map].
     */
    public void addFragment(Fragment fragment){

        BaseActivity.this.Log.e(TAG,"addFragment size="+mFragmentList.size()+";"+fragment);
        if(mFragmentList == null || mFragmentList.size()<=0){
            mFragmentList.add(new FragmentBeanData(fragment));
            return;
        }
        boolean isShift = false;

        if (mFragmentList.size() == 2) {

            FragmentBeanData fragmentBeanData1 = mFragmentList.get(1);
            android.util.Log.e(TAG, "addFragment size2开始");
            Fragment mFragment1 = fragmentBeanData1.getMFragment();
            // Both sides must match one of the same twelve feature fragment types for the in-place
            // swap; a non-feature fragment at index 1 or as the new fragment falls through to the
            // append path.
            if ((mFragment1 instanceof MapFragment || mFragment1 instanceof GoogleMapFragment || mFragment1 instanceof ElectronicfenceFragment || mFragment1 instanceof DeviceManageFragment || mFragment1 instanceof EarlyeducationFragment || mFragment1 instanceof FamilyProtectFragment || mFragment1 instanceof CurriculumScheduleFragment || mFragment1 instanceof MessageCenterFragment || mFragment1 instanceof AlarmClockFragment || mFragment1 instanceof ChartsFragment || mFragment1 instanceof WifiConnectFragment || mFragment1 instanceof TuLingEduFragment)
                    && (fragment instanceof MapFragment || fragment instanceof GoogleMapFragment || fragment instanceof ElectronicfenceFragment || fragment instanceof DeviceManageFragment || fragment instanceof EarlyeducationFragment || fragment instanceof FamilyProtectFragment || fragment instanceof CurriculumScheduleFragment || fragment instanceof MessageCenterFragment || fragment instanceof AlarmClockFragment || fragment instanceof ChartsFragment  || fragment instanceof WifiConnectFragment || fragment instanceof TuLingEduFragment)) {
                Log.e(TAG, "addFragment size2 ：设置");
                fragmentBeanData1.setMFragment(fragment);
                mFragmentList.set(1, fragmentBeanData1);
            } else {
                for (int i = 0; i < mFragmentList.size(); i++) {
                    FragmentBeanData fragmentBeanData = mFragmentList.get(i);
                    if (fragmentBeanData == null || fragmentBeanData.getMFragment() == null) {
                        continue;
                    }

                    // Compares by reference, so a different instance of the same class is never
                    // treated as already present.
                    if (fragmentBeanData.getMFragment() == fragment) {

                            fragmentBeanData.setMFragment(fragment);
                            mFragmentList.set(i, fragmentBeanData);
                            isShift = true;

                    }
                }
                Log.e(TAG, "addFragment size2 ：添加");
                if (!isShift) {
                    mFragmentList.add(new FragmentBeanData(fragment));
                }
            }
        } else {
            for (int i = 0; i < mFragmentList.size(); i++) {
                FragmentBeanData fragmentBeanData = mFragmentList.get(i);
                if (fragmentBeanData == null || fragmentBeanData.getMFragment() == null) {
                    continue;
                }
                if (fragmentBeanData.getMFragment() == fragment) {

                    fragmentBeanData.setMFragment(fragment);
                    mFragmentList.set(i, fragmentBeanData);
                    isShift = true;

                }
            }
            if (!isShift) {
                mFragmentList.add(new FragmentBeanData(fragment));
            }
        }

        BaseActivity.this.Log.e(TAG,"addFragment1 size="+mFragmentList.size()+";"+fragment);
    }



    /**
     * Removes entries holding exactly this instance; an entry whose fragment is a SlidingFragment
     * is kept even when it matches.
     */
    public void removeFragmnet(Fragment fragment) {
        BaseActivity.this.Log.e(TAG,"removeFragmnet:"+fragment);
        if (mFragmentList != null && mFragmentList.size() > 0) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                FragmentBeanData fragmentBeanData = mFragmentList.get(i);

                if (fragmentBeanData.getMFragment() != null && fragmentBeanData.getMFragment() == fragment && !(fragmentBeanData.getMFragment() instanceof SlidingFragment)) {
                    BaseActivity.this.Log.e(TAG, "removeFragmnet:删除");
                    mFragmentList.remove(i);
                }
            }
        }
    }

    /**
     * Returns the fragment of the last entry only when the list has two or more entries; a single
     * entry gives null.
     */
    public Fragment getAtlastFragment(){
       if(mFragmentList ==null || mFragmentList.size()<2){
           return null;
       }
        return mFragmentList.get(mFragmentList.size()-1).getMFragment();
    }

    /**
     * Returns the first map fragment, either MapFragment or GoogleMapFragment, in list order, or
     * null when none is listed.
     */
    public  Fragment getMainFragmnet(){
        BaseActivity.this.Log.e(TAG, "getMainFragmnet:");
        if(mFragmentList!=null && mFragmentList.size()>0){
            for(int i=0;i<mFragmentList.size();i++){
                FragmentBeanData fragmentBeanData=mFragmentList.get(i);
                BaseActivity.this.Log.e(TAG, "getMainFragmnet::删除"+fragmentBeanData.toString()+";");
                if(fragmentBeanData.getMFragment() != null && (fragmentBeanData.getMFragment() instanceof GoogleMapFragment ||fragmentBeanData.getMFragment() instanceof MapFragment )){
                    return  fragmentBeanData.getMFragment();
                }
            }
        }
        return null;
    }

    /**
     * The time is written before super so it is part of the bundle the framework keeps; it is
     * written only when this class's persisted flag is set.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(oemBaseActivity != null){
            oemBaseActivity.onSaveInstanceState(outState);
        }
        if (this.isNeedSaveInstanceState()) {
            outState.putLong("lastOperateTime", VellezaApplication.getLastOperateTime());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(oemBaseActivity != null){
            oemBaseActivity.onRestoreInstanceState(savedInstanceState);
        }

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onStart() {

        if(oemBaseActivity != null){
            oemBaseActivity.onStart();
        }

        super.onStart();
    }

    @Override
    protected void onRestart() {
        if(oemBaseActivity != null){
            oemBaseActivity.onRestart();
        }
        super.onRestart();
    }

    /**
     * Forwards to the OEM object and then always starts the activity through super as well, so
     * both run.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(oemBaseActivity != null){
            oemBaseActivity.startActivityForResult(intent,requestCode);
        }
        super.startActivityForResult(intent, requestCode);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onPause() {



        if(oemBaseActivity != null){
            oemBaseActivity.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(oemBaseActivity != null){
            oemBaseActivity.onDestroy();
        }

        RunningTaskUtils.onActivityDestroyed(this);
        stopProgressDialog();

        Log.i("onDestroy()", TAG+"被销毁了");
        super.onDestroy();
    }

    /**
     * Finishes at once instead of the default handling, so fragment back-stack entries are not
     * popped first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }



    @Override
    public boolean notifyToActivity(int fragmentId,Map<String, Object> params) {
        return false;
    }

    /**
     * Calls for ids that were never registered, or whose fragment is detached or not added, are
     * silently dropped. The params are stored on the fragment and its callback runs; if it returns
     * false, it is retried once 500 ms later with the same stored params. new Handler() binds to
     * the calling thread's looper, so this must be called on a thread that has one.
     */
    @Override
    public void notifyToFragment(int fragmentId,Map<String, Object> params) {
        BaseFragment fragment = FragmentStore.get(fragmentId) ;
        if(fragment == null || fragment.isDetached()) {
            return ;
        }

        if(!fragment.isAdded()) {
            return ;
        }

        final BaseFragment.ActionCallBack action = ActionStore.get(fragmentId) ;
        final String tag = fragment.getClass().getSimpleName() ;
        fragment.setParms(params);
        if(!action.call()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!action.call()) {
                        Log.w("notifyToFragment()", tag+"第二次处理消息失败!");
                    }
                }
            },500);
            Log.w("notifyToFragment()", tag+"尝试第二次处理消息...");
        } else {
            Log.w("notifyToFragment()", tag+"已经处理消息!");
        }
    }

    /**
     * A later registration with the same id replaces the earlier callback and fragment in both
     * arrays.
     */
    @Override
    public void configNotification(int fragmentId, BaseFragment fragment,
                                   BaseFragment.ActionCallBack action) {
        ActionStore.append(fragmentId, action) ;
        FragmentStore.append(fragmentId, fragment) ;
    }

    /**
     * Iterates backwards so deleting an entry does not shift indices still to be visited; every id
     * mapped to an equal fragment is removed from both arrays.
     */
    @Override
    public void onFragmentDetach(BaseFragment fragment) {
        for(int i=FragmentStore.size()-1 ; i>=0 ; i--) {
            int key = FragmentStore.keyAt(i) ;
            if(fragment.equals(FragmentStore.get(key))) {
                ActionStore.delete(key) ;
                FragmentStore.delete(key) ;
            }
        }
    }

    /**
     * Makes the attaching fragment the current one, so it takes over activity results, keys and
     * touches.
     */
    public void onAttach(BaseFragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * When a current fragment is set, the result goes only to it, and nothing happens if it is
     * detached; super handles the result only when no fragment is set.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        if(mFragment!= null) {
            if(!mFragment.isDetached()) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One-shot bypass: when set, the next key press skips the fragment hooks and goes straight to
     * default handling, and the flag is cleared.
     */
    public boolean isKey = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isKey) {
            isKey = false;
            return super.onKeyDown(keyCode,event);
        }

        if (mFragment != null) {
            if (mFragment instanceof cn.yc.base.BaseFragment) {
                return ((cn.yc.base.BaseFragment) mFragment).onKey(null, keyCode, event);
            } else if (mFragment instanceof BaseFragment) {
                if (mFragment.isResumed() && ((BaseFragment) mFragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode,event);
    }
    /**
     * True only when the focused view is an EditText and the touch lies outside its window
     * rectangle; edges count as outside. Example: a field at (100, 200) that is 300 by 80 spans x
     * 100 to 400 and y 200 to 280, so a touch at (250, 240) gives false and one at (250, 300)
     * gives true.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * False when no device is selected; otherwise it compares the device's supported type with the
     * 4G watch type.
     */
    public boolean is4GWatch() {
        Device device = VellezaConfig.getCurDevice();
        return device != null && device.getSupportDeviceType() == VellezaConfig.SupportDeviceType.S4GWatch;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 24 the configuration holds a locale list, so its first locale goes to
        // switchLanguage and the returned configuration wraps the base context; older versions
        // attach the context unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Configuration configuration = newBase.getResources().getConfiguration();
            Locale locale = configuration.getLocales().get(0);
            configuration = VellezaConfig.switchLanguage(locale,newBase);
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Only ACTION_DOWN can hide the keyboard, when the touch falls outside the focused text field.
     * The current fragment then gets first chance at every event, and returning true consumes it
     * before the views see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                hideInputMethod(v);
            }
        }
        BaseFragment mFragment = (BaseFragment)this.mFragment;
        if(mFragment != null && mFragment.dispatchTouchEvent(ev)){
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The current fragment can claim touches that no view handled; otherwise default handling
     * applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaseFragment mFragment = (BaseFragment)this.mFragment;
        if(mFragment != null && mFragment.onActivityTouchEvent(event)){
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only this layout-id overload applies the status bar colour; the View-based overloads are not
     * overridden.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**
     * Returns null here; subclasses override it to expose their root view.
     */
    public View getRootView() {
        return null;
    }
}

/*
 * Lets the user name a geofence, choose when it alerts and save it to the server. A popup asks for
 * the name as soon as the page appears. Accepting a non-empty name stores it in nameString and
 * shows it on button_name. Three switches act as one choice and set type to 0 (enter), 1 (leave)
 * or 2 (enter and leave). The confirm button needs a name, then calls update. update sends the
 * fence taken from the "geography" argument and, on success, opens a new list page.
 */
package cc.velleza.zhongxing.s520watch.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;
import cc.velleza.zhongxing.s520watch.config.Api;
import cc.velleza.zhongxing.s520watch.config.ApiAction;
import cc.velleza.zhongxing.s520watch.config.VellezaConfig;
import cc.velleza.zhongxing.s520watch.entity.Device_Geography;
import cc.velleza.zhongxing.s520watch.entity.ReturnValue;
import cc.velleza.zhongxing.s520watch.utils.ToastUtil;
import cc.velleza.zhongxing.s520watch.view.SwitchView;

public class ElectronicfenceSettingFragment extends BaseFragment implements View.OnClickListener {
    private Button button_name = null;//电子围栏名字按钮
    private Button button_sure = null;//确认按钮
    private PopupWindow mPopupWindow = null;//电子围栏popWindow
    private LinearLayout layout = null;//电子围栏名字输入布局
    private Button popwindow_button_cancel = null;
    private Button popwindow_button_sure = null;
    /**
     * Set only when the popup accepts a non-empty name. Until then, the save is refused.
     */
    private String nameString;
    private EditText editText = null;//电子围栏名字填写
    private Device_Geography geography = null;
    /**
     * Alert type codes are 0 for enter, 1 for leave and 2 for both. The default of 0 matches the
     * enter switch, which starts on.
     */
    private int type = 0;
    private SwitchView switchView_enter = null;//进入
    private SwitchView switchView_leave = null;//离开
    private SwitchView switchView_enter_leave = null;//进入、离开
    private TextView textview_electronicfence = null;
    /**
     * Stays true for a new fence. It becomes false at save time when VellezaConfig.CurGeography is
     * set, which is the edit case from the list page.
     */
    private boolean IsAdd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_electronicfence_setting, null);
        button_name = (Button) rootView.findViewById(R.id.button_electronicfence_person_name);
        button_sure = (Button) rootView.findViewById(R.id.button_electronicfence_sure);
        switchView_enter = (SwitchView) rootView.findViewById(R.id.switch_enter);
        switchView_leave = (SwitchView) rootView.findViewById(R.id.switch_leave);
        switchView_enter_leave = (SwitchView) rootView.findViewById(R.id.switchview_enter_leave);
        button_name.setOnClickListener(this);
        // This layout is inflated once and reused by every PopupWindow made here, so the popup
        // buttons and the edit text are shared.
        layout = (LinearLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindow_name, null);
        textview_electronicfence = (TextView) layout.findViewById(R.id.textView_electronicfence_name);
        textview_electronicfence.setText(context.getResources().getString(R.string.electronicfence_name));
        popwindow_button_cancel = (Button) layout.findViewById(R.id.button_cancel);
        popwindow_button_sure = (Button) layout.findViewById(R.id.button_sure);
        editText = (EditText) layout.findViewById(R.id.editText_name);

        // The popup is sized to 5/6 of the screen width and 1/3 of its height, so 1080x1920 gives
        // 900x640. It opens as soon as the page is attached to its window, so the name is asked
        // for first.
        mPopupWindow = new PopupWindow(layout, context.getScreenPxWidth() * 5 / 6, context.getScreenPxHeight() * 1 / 3);
        mPopupWindow.setFocusable(true);
        rootView.post(new Runnable() {

            @Override
            public void run() {
                mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        });
        button_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fence is saved only once a name was accepted in the popup.
                if (TextUtils.isEmpty(nameString)) {
                    ToastUtil.show(context, R.string.tips_input_electronic_fence);
                    return;
                }
                // Disabled so a second tap cannot send a second save while the first is running. A
                // failed response enables it again.
                button_sure.setEnabled(false);
                update();
            }
        });
        popwindow_button_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameString = editText.getText().toString();
                if (nameString == null || nameString.equals("")) {
                    ToastUtil.show(context, R.string.tips_input_electronic_fence);
                } else {
                    // The field is emptied after a name is accepted, so the next opening starts
                    // blank, while button_name keeps the name.
                    editText.setText("");
                    button_name.setText(nameString);
                    mPopupWindow.dismiss();
                }
            }
        });
        popwindow_button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Enter is the starting choice, in step with type 0.
        switchView_enter.setSwitchStatus(true);
        switchChange();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_electronicfence_person_name) {
            // Each tap on the name button builds a new PopupWindow over the same layout and sets
            // its listeners again, with the same accept and cancel behavior as in onCreateView.
            mPopupWindow = new PopupWindow(layout, context.getScreenPxWidth() * 5 / 6, context.getScreenPxHeight() * 1 / 3);
            mPopupWindow.setFocusable(true);
            mPopupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            popwindow_button_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nameString = editText.getText().toString();

                    if (nameString == null || nameString.equals("")) {

                        ToastUtil.show(context, R.string.tips_input_electronic_fence);
                    } else {
                        editText.setText("");
                        button_name.setText(nameString);
                        mPopupWindow.dismiss();
                    }
                }
            });
            popwindow_button_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    public void switchChange() {
        switchView_enter.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean status) {
                // Only turning a switch on does anything. It turns the other two off and sets
                // type. For example, enter is on with type 0, and turning leave on switches off
                // enter and both and makes type 1. Turning a switch off changes nothing, so all
                // three can be off while type keeps its last value.
                if (status) {
                    switchView_leave.setSwitchStatus(!status);
                    switchView_enter_leave.setSwitchStatus(!status);
                    type = 0;
                }
            }
        });
        switchView_leave.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean status) {
                if (status) {
                    switchView_enter.setSwitchStatus(!status);
                    switchView_enter_leave.setSwitchStatus(!status);
                    type = 1;
                }
            }
        });
        switchView_enter_leave.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(View view, boolean status) {
                if (status) {
                    switchView_enter.setSwitchStatus(!status);
                    switchView_leave.setSwitchStatus(!status);
                    type = 2;
                }
            }
        });
    }

    public void update() {
        mApiExcutor.excuteOnNewThread(Api.SaveOrUpdateGeography, new ApiAction<String>() {

            @Override
            public String request(int api) {
                // The add-or-edit decision is made when the request runs. It depends on whether
                // the list page left a fence in CurGeography.
                if (VellezaConfig.CurGeography != null) {
                    IsAdd = false;
                }
                // Requires arguments holding a serializable Device_Geography under "geography".
                // Without one, the bundle lookup or setName fails.
                Bundle bundle = getArguments();
                geography = (Device_Geography) bundle.getSerializable("geography");
                geography.setName(nameString);
                geography.setType(type);
                // The body is built by hand. The entity part is geography's toString(), and IsAdd
                // goes as the quoted string "true" or "false".
                String str = "{\"entity\":" + geography + ",\"IsAdd\":" + "\"" + IsAdd + "\"" + "}";

                return mNetHelper.invoke(Api.SaveOrUpdateGeography, str, String.class, context);
            }

            @Override
            public void response(ReturnValue response) {
                if (response.isSuccess) {
                    // Looks up the existing list page only to copy its previous page. A list page
                    // must therefore still be in the fragment manager.
                    ElectronicfenceFragment fragment = (ElectronicfenceFragment) context.getFragment(context.getSupportFragmentManager(), ElectronicfenceFragment.class);
                    ToastUtil.show(context, R.string.tips_save_success);
                    FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
                    // A new list page is added and shown. Its onCreateView then loads the fences
                    // again, so the saved one appears.
                    ElectronicfenceFragment electronicfenceFragment = new ElectronicfenceFragment();
                    electronicfenceFragment.setPreviousPage(fragment.getPreviousPage());
                    if (!electronicfenceFragment.isAdded()) {
                        transaction.add(R.id.layout_fragment_listitem, electronicfenceFragment);
                    }
                    transaction.show(electronicfenceFragment);
                    transaction.commit();
                    context.addFragment(electronicfenceFragment);
                } else {
                    // On failure the confirm button is enabled again so the user can retry.
                    button_sure.setEnabled(true);
                    ToastUtil.show(context, R.string.tips_save_fail);
                }
            }

            @Override
            public boolean isSuccessed(String value) {
                return super.isSuccessed(value);
            }

        }, null);
    }
}

/*
 * Declares how a BaseFragment is registered with a count and an action callback, how typed
 * parameter maps are passed to fragments or back to the activity, and how a fragment is dropped
 * when it detaches.
 */
package cc.velleza.zhongxing.s520watch.listener;

import cc.velleza.zhongxing.s520watch.fragment.BaseFragment;

import java.util.Map;

public interface OnNotificationListener {
    void configNotification(int count, BaseFragment fragment, BaseFragment.ActionCallBack mActionCallBackIco);

    // 注意同一类型的只能支持一个fragment消息，不然无法知道发送给哪个fragment
    void notifyToFragment(int notifyTaskType, Map<String, Object> parms);

    void onFragmentDetach(BaseFragment fragment);

    boolean notifyToActivity(int notifyTaskType, Map<String, Object> parms);
}

package cc.velleza.zhongxing.s520watch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.velleza.zhongxing.s520watch.R;

/**
 * 任务完成: shown when the watch has walked the steps of the task; it names the reward promised
 * (argument "reward"). Done returns to the page recorded in "ComeFrom".
 */
public class PedometerTaskCompleteFragment extends BaseFragment {

    @Override
    public void initNavBar(View navBar) {
        super.initNavBar(navBar);
        ((TextView) navBar.findViewById(R.id.common_title)).setText(R.string.function_pedometer);
        navBar.findViewById(R.id.rl_layout).setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPreviousPage();
        rootView = inflater.inflate(R.layout.fragment_pedometer_task_complete, container, false);
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.tv_task_reward)).setText(args == null ? null : args.getCharSequence("reward"));
        rootView.findViewById(R.id.btn_task_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReturn();
            }
        });
        return rootView;
    }
}

package cc.velleza.zhongxing.s520watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch for list rows: slide or tap it open or closed. The listener hears the user's changes;
 * {@link #setStateWithoutNoListener(boolean)} sets it while binding a row without telling it.
 */
public class SlideSwitch extends SwitchView {

    public interface SlideListener {
        void toggled(View v, boolean isOpen);
    }

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateWithoutNoListener(boolean isOpen) {
        setSwitchStatus(isOpen);
    }

    public void setSlideListener(final SlideListener listener) {
        setOnSwitchChangeListener(listener == null ? null : new OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(View view, boolean isOn) {
                listener.toggled(view, isOn);
            }
        });
    }
}

/*
 * Lets the user pick one entry of a list on a wheel, with the dialog built from a Builder. The
 * Builder fills a Params holding string copies of the data, the title, the selection and the
 * listener, plus a LoopView made with the builder's context. create loads the strings and a
 * clamped selection into that wheel and hands the same Params object to the dialog. onCreate
 * builds the view tree in code, a bar with Cancel, the title and OK above the wheel, in a
 * full-width window at the bottom. OK dismisses first and then reports the wheel's position.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen for choosing one entry of a list on a wheel
 * ({@link Params#loopData}); each entry shows as its toString(). OK reports the chosen position
 * to the listener. Made with {@link Builder}.
 */
public class DataPickerDialog extends Dialog {

    public interface OnDataSelectedListener {
        void onDataSelected(int position);
    }

    /** What the builder collects; loopData is the wheel, styled before the dialog shows. */
    public static class Params {
        public LoopView loopData;
        /**
         * Filled with String.valueOf when setData runs, so a null item becomes the text "null".
         */
        private final List<String> data = new ArrayList<String>();
        private CharSequence title;
        private int selection;
        private OnDataSelectedListener listener;
    }

    private final Params params;

    private DataPickerDialog(Context context, Params params) {
        super(context);
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setText(params.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Nothing is reported when the list is empty or no listener is set.
                if (params.listener != null && !params.data.isEmpty()) {
                    params.listener.onDataSelected(params.loopData.getSelectedItemPosition());
                }
            }
        });
        bar.addView(cancel);
        // Zero width with weight 1 lets the title take all the room between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * density);
        // This padding replaces any the caller gave the wheel through params.loopData.
        params.loopData.setPadding(pad, pad, pad, pad);
        root.addView(params.loopData, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    public static class Builder {
        private final Context context;
        public final Params params = new Params();

        public Builder(Context context) {
            this.context = context;
            // The wheel exists from the start, so callers can style it through params.loopData
            // before create.
            params.loopData = new LoopView(context);
        }

        public Builder setData(List<?> data) {
            // Replaces, rather than appends to, any data set earlier.
            params.data.clear();
            if (data != null) {
                for (Object item : data) {
                    params.data.add(String.valueOf(item));
                }
            }
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setSelection(int position) {
            params.selection = position;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            params.listener = listener;
            return this;
        }

        public DataPickerDialog create() {
            params.loopData.setItems(params.data);
            // Clamps the selection into the list: 9 with 5 entries gives 4, a negative value gives
            // 0, and an empty list gives max(0, -1) = 0.
            params.loopData.setSelectedItemPosition(Math.max(0, Math.min(params.selection, params.data.size() - 1)));
            // The dialog shares this Params object, so builder calls made after create still reach
            // the dialog's fields.
            return new DataPickerDialog(context, params);
        }
    }
}

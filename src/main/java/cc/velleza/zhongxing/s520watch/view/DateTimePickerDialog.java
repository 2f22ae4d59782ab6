/*
 * Builds the dialog's whole view tree in code in the constructor: a vertical white panel holding a
 * title line, a container handed to DateTimePicker.init, and a row with Cancel and OK. The
 * picker's wheels are filled in onCreate, and only once, so setters called on mDateTimePicker
 * between construction and the first show still take effect. Both buttons set isClickFinished and
 * then dismiss. show() resets the flag, so each showing counts as a cancel until OK is pressed.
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

/**
 * A dialog around a {@link DateTimePicker}: a title, the wheels and Cancel / OK buttons. OK sets
 * {@link #isClickFinished} before the dialog closes, so a dismiss listener can tell a choice
 * from a cancel.
 */
public class DateTimePickerDialog extends Dialog {
    public final DateTimePicker mDateTimePicker;
    /**
     * True only after OK was pressed during the current showing. show() clears it and Cancel sets
     * it false, so a dismiss by back or an outside tap also leaves it false.
     */
    public boolean isClickFinished;
    private final LinearLayout root;
    private final TextView title;

    public DateTimePickerDialog(Context context, int theme) {
        super(context, theme);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 32 px at density 2.0. The bottom padding gets half of it.
        int pad = (int) (16 * density);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setPadding(pad, pad, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF333333);
        // Stays hidden until setTitle gives it non-empty text.
        title.setVisibility(View.GONE);
        root.addView(title);
        LinearLayout pickerContainer = new LinearLayout(context);
        root.addView(pickerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the container exists at this point; the wheels are added to it by create(), called
        // from onCreate.
        mDateTimePicker = DateTimePicker.init(pickerContainer);
        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes the buttons to the trailing edge, with Cancel first and OK last.
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickFinished = false;
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickFinished = true;
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can no
        // longer be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Guards against a second create() if onCreate runs again. That call would refill the
        // wheels and reselect the starting values, losing the user's choice.
        if (!mDateTimePicker.isCreated()) {
            mDateTimePicker.create();
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Full width and the height of the content, in place of the window size the theme
            // gives.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show() {
        // Reset here so a flag left true by an earlier OK does not count for this showing.
        isClickFinished = false;
        super.show();
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        // Null or empty text hides the line, so no blank space is left above the wheels.
        title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload, so the same hide rule
        // applies.
        setTitle(getContext().getText(titleId));
    }
}

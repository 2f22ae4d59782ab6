/*
 * Adds clear-button behaviour to an existing EditText through one shared update step. That step
 * runs after each text change, on each focus change, and once at the end of setup. Only the right
 * compound drawable is swapped for the cross; when the cross is hidden, the right drawable from
 * setup time is put back. A touch listener empties the field when a release lands on the cross.
 */
package cc.velleza.zhongxing.s520watch.view;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Gives an EditText a clear button: a cross at its right end, shown while it has focus and text;
 * tapping the cross empties the field.
 */
public class EditTextClearable {

    public static void addClearable(final EditText editText) {
        final Drawable clear = editText.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // 1.2 times the text size, e.g. 24 px for 20 px text. setCompoundDrawables draws only
        // drawables with bounds, so they are set here.
        int size = (int) (editText.getTextSize() * 1.2f);
        clear.setBounds(0, 0, size, size);
        // Left, top, right and bottom drawables taken once at setup; every update puts these back
        // alongside the cross or its absence.
        final Drawable[] drawables = editText.getCompoundDrawables();
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                boolean show = editText.hasFocus() && editText.getText().length() > 0;
                editText.setCompoundDrawables(drawables[0], drawables[1], show ? clear : drawables[2], drawables[3]);
            }
        };
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update.run();
            }
        });
        // The earlier focus listener is kept and called after the update, since setting a new
        // listener replaces it.
        final View.OnFocusChangeListener previous = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update.run();
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears only while the cross is shown, only on release, and only when x falls
                // within the cross's width inside the right padding. Other touches return false,
                // so the EditText still handles them.
                if (editText.getCompoundDrawables()[2] == clear && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= editText.getWidth() - editText.getPaddingRight() - clear.getBounds().width()) {
                    editText.setText("");
                    return true;
                }
                return false;
            }
        });
        // Sets the starting state: the cross stays hidden unless the field already has focus and
        // text.
        update.run();
    }
}

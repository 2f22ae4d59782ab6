package cc.velleza.zhongxing.s520watch.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a phone number as it is typed, following a format such as "XXX XXXX XXXX": every
 * separator character of the format (space, '-', '.', '/', '(' or ')') is inserted between the
 * digits, every other character stands for one digit. Digits beyond the format are appended as
 * typed. {@link #getOriginalMobileTextWatcher(String)} gives the bare number back.
 */
public class MobileTextWatcher implements TextWatcher {
    private static final String SEPARATORS = " -./()";
    private final EditText editText;
    private final String format;
    private boolean isFormatting;

    public MobileTextWatcher(EditText editText, String format) {
        this.editText = editText;
        this.format = format == null ? "" : format;
    }

    /**
     * The number without the format's separators: only digits and '+' are kept, so
     * "138 0013 8000" gives "13800138000".
     */
    public static String getOriginalMobileTextWatcher(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == '+') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String format(String format, String number) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length() && next < number.length(); i++) {
            char f = format.charAt(i);
            if (SEPARATORS.indexOf(f) >= 0) {
                sb.append(f);
            } else {
                sb.append(number.charAt(next++));
            }
        }
        sb.append(number, next, number.length());
        return sb.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }
        String text = s.toString();
        String formatted = format(format, getOriginalMobileTextWatcher(text));
        if (formatted.equals(text)) {
            return;
        }
        // The cursor keeps its place among the number's characters, not among the separators.
        int cursor = Math.min(editText.getSelectionEnd(), text.length());
        int kept = cursor < 0 ? -1 : getOriginalMobileTextWatcher(text.substring(0, cursor)).length();
        isFormatting = true;
        s.replace(0, s.length(), formatted);
        isFormatting = false;
        int position = formatted.length();
        if (kept >= 0) {
            int seen = 0;
            for (int i = 0; i < formatted.length() && seen < kept; i++) {
                char c = formatted.charAt(i);
                if (Character.isDigit(c) || c == '+') {
                    seen++;
                }
                position = i + 1;
            }
            if (kept == 0) {
                position = 0;
            }
        }
        editText.setSelection(Math.min(position, editText.getText().length()));
    }
}

package cc.velleza.zhongxing.s520watch.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Small text helpers.
 */
public class StringUtil {

    /** The text as an SQL string literal: in single quotes, its quotes doubled; null stays NULL. */
    public static String getSqlColumnValueStr(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /** The text for a single-quoted value in a request body: backslashes and quotes escaped; null stays null. */
    public static String escapeQuotedValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Full-width characters (and the ideographic space) turned into their half-width forms. */
    public static String qj2bj(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** The text with every mark replaced by the replacement, drawn in the colour. */
    public static CharSequence replaceStrWithColorText(String text, String mark, String replacement, int color) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int from = 0;
        int at;
        while ((at = text.indexOf(mark, from)) >= 0) {
            sb.append(text, from, at);
            int start = sb.length();
            sb.append(replacement);
            sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = at + mark.length();
        }
        sb.append(text, from, text.length());
        return sb;
    }

    /** At most the first length characters; null gives "". */
    public static String subStr(String text, int length) {
        if (text == null) return "";
        return text.length() <= length ? text : text.substring(0, length);
    }

    /** Two digits at least, e.g. 7 gives "07". */
    public static String formatToTwoNumberStr(int number) {
        return String.format("%02d", number);
    }
}

/*
 * Stand-in for the cn.com.venvy SDK's VenvyStringUtil: a wallet title split over two lines, as the
 * wallet badge's two-line title shows it.
 */
package cn.com.venvy.common.utils;

public class VenvyStringUtil {

    /** "红包出现点击速抢" becomes "红包出现\n点击速抢"; a title already on two lines, or of one character, stays. */
    public static String spliteWalletTitle(String title) {
        if (title == null || title.length() < 2 || title.contains("\n")) {
            return title;
        }
        int middle = (title.length() + 1) / 2;
        return title.substring(0, middle) + "\n" + title.substring(middle);
    }
}

/*
 * Stand-in for the cn.com.venvy SDK's OnCloseListener: told when a view closes.
 */
package cn.com.venvy.common.interf;

public interface OnCloseListener {
    void onClose();
}

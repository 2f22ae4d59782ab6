/*
 * Stand-in for the cn.com.venvy SDK's OnItemClickListener: told the link of a clicked item.
 */
package cn.com.venvy.common.interf;

public interface OnItemClickListener {
    void onClick(String url);
}

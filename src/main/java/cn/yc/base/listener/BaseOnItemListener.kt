/*
 * Callback for a click on a list item, passing the item, which may be null.
 */
package cn.yc.base.listener

interface BaseOnItemListener<T> {
    fun itemClick(t: T?)
}

package cn.com.zalrivik.venvy.listener;

/**
 * A host listener that the overlay keeps in its model; nothing in the overlay calls it.
 */
public interface OnTagClickListener {
}

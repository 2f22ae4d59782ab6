package cn.com.dalsano.zalrivik.venvy.entry.listeners;

/**
 * Told the link of an ad that was tapped.
 */
public interface OnViewClickListener {
    void onClick(String url);
}

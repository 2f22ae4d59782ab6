package cn.com.zalrivik.venvy.listener;

import android.view.ViewGroup;

/**
 * The layouts the overlay shows in: windows, tags, pushes, and the portrait hint (a FrameLayout).
 */
public interface IVideoOslistener {
    ViewGroup getWindowLayout();

    ViewGroup getLandscapeShowLayout();

    ViewGroup getPushLayout();

    ViewGroup getVerticalLayout();
}

/*
 * Stand-in for the cn.com.venvy SDK's VenvyImageInfo: an image to load (URL, placeholder shown
 * meanwhile, corner radius in pixels), built through its Builder.
 */
package cn.com.venvy.common.image;

import android.graphics.drawable.Drawable;

public class VenvyImageInfo {
    final String url;
    final Drawable placeHolder;
    final int radius;

    private VenvyImageInfo(Builder builder) {
        url = builder.url;
        placeHolder = builder.placeHolder;
        radius = builder.radius;
    }

    public static class Builder {
        private String url;
        private Drawable placeHolder;
        private int radius;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPlaceHolderImage(Drawable placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public VenvyImageInfo build() {
            return new VenvyImageInfo(this);
        }
    }
}

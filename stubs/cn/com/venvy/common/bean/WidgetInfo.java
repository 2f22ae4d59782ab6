/*
 * Stand-in for the cn.com.venvy SDK's WidgetInfo: what the overlay tells the host about a widget
 * that shows, is clicked or closes, built through its Builder.
 */
package cn.com.venvy.common.bean;

public class WidgetInfo {
    private final String adId;
    private final String resourceId;
    private final String url;
    private final WidgetType widgetType;

    private WidgetInfo(Builder builder) {
        adId = builder.adId;
        resourceId = builder.resourceId;
        url = builder.url;
        widgetType = builder.widgetType;
    }

    public enum WidgetType {
        NEWS, INFO, TAG, BASICWIKI, BASICMIX, ADINFO, VOTE, COUPONGIFT, CODEGIFT, ADGIFT, BUBBLE,
        CARDGAME, EASYSHOP, LOTTERY, VIDEOCLIP
    }

    public static class Builder {
        private String adId;
        private String resourceId;
        private String url;
        private WidgetType widgetType;

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setResourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setWidgetType(WidgetType widgetType) {
            this.widgetType = widgetType;
            return this;
        }

        public WidgetInfo build() {
            return new WidgetInfo(this);
        }
    }
}

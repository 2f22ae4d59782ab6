/*
 * Stand-in for the cn.com.venvy SDK's PlatformInfo: the values one SDK instance is built with
 * (application context, app key, business id, SDK and service versions), set through its Builder.
 */
package cn.com.venvy;

import android.content.Context;

public class PlatformInfo {
    final Context context;
    final String appKey;
    final String buId;
    final String sdkVersion;
    final String serviceVersion;

    private PlatformInfo(Builder builder) {
        context = builder.context;
        appKey = builder.appKey;
        buId = builder.buId;
        sdkVersion = builder.sdkVersion;
        serviceVersion = builder.serviceVersion;
    }

    public String getBuId() {
        return buId;
    }

    public static class Builder {
        private Context context;
        private String appKey;
        private String buId;
        private String sdkVersion;
        private String serviceVersion;

        public Builder setApplicationContext(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setBuId(String buId) {
            this.buId = buId;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setServiceVersion(String serviceVersion) {
            this.serviceVersion = serviceVersion;
            return this;
        }

        public PlatformInfo builder() {
            return new PlatformInfo(this);
        }
    }
}

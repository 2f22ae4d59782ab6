/*
 * Describes the host's video as final values built through the nested Builder. Each setter records
 * one value and returns the builder for chaining, and build copies the current values into a new
 * Provider. Values left unset keep Java defaults: null for the strings and 0 for the sizes and the
 * type. Sizes are kept per orientation, and VideoOsView picks one pair by the current screen
 * orientation.
 */
package cn.com.zalrivik.pub;

/**
 * What the host tells the overlay about its video: the app key, the video's path, title and type,
 * and its size in landscape (hor) and portrait (ver); a size of 0 means the overlay view's own.
 */
public class Provider {
    private final String appKey;
    private final int horVideoWidth;
    private final int horVideoHeight;
    private final int verVideoWidth;
    private final int verVideoHeight;
    private final String videoPath;
    private final int videoType;
    private final String videoTitle;

    /**
     * Copies the builder's values field by field, so later builder calls don't change a Provider
     * that has already been built.
     */
    private Provider(Builder builder) {
        appKey = builder.appKey;
        horVideoWidth = builder.horVideoWidth;
        horVideoHeight = builder.horVideoHeight;
        verVideoWidth = builder.verVideoWidth;
        verVideoHeight = builder.verVideoHeight;
        videoPath = builder.videoPath;
        videoType = builder.videoType;
        videoTitle = builder.videoTitle;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * VideoOsView treats a value of 0 or less as missing and uses its own width in landscape.
     */
    public int getHorVideoWidth() {
        return horVideoWidth;
    }

    public int getHorVideoHeight() {
        return horVideoHeight;
    }

    public int getVerVideoWidth() {
        return verVideoWidth;
    }

    /**
     * VideoOsView treats a value of 0 or less as missing and uses its own height in portrait.
     */
    public int getVerVideoHeight() {
        return verVideoHeight;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * VideoOsView passes this value unchanged to its presenter.
     */
    public int getVideoType() {
        return videoType;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    /**
     * Values can be set in any order and set again; the last call wins. The same builder can build
     * several Providers, each a snapshot of the values at that moment.
     */
    public static class Builder {
        private String appKey;
        private int horVideoWidth;
        private int horVideoHeight;
        private int verVideoWidth;
        private int verVideoHeight;
        private String videoPath;
        private int videoType;
        private String videoTitle;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setHorVideoWidth(int horVideoWidth) {
            this.horVideoWidth = horVideoWidth;
            return this;
        }

        public Builder setHorVideoHeight(int horVideoHeight) {
            this.horVideoHeight = horVideoHeight;
            return this;
        }

        public Builder setVerVideoWidth(int verVideoWidth) {
            this.verVideoWidth = verVideoWidth;
            return this;
        }

        public Builder setVerVideoHeight(int verVideoHeight) {
            this.verVideoHeight = verVideoHeight;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setVideoType(int videoType) {
            this.videoType = videoType;
            return this;
        }

        public Builder setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Provider build() {
            return new Provider(this);
        }
    }
}

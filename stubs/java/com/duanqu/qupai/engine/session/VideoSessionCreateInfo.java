// Stand-in for the Qupai recorder SDK's VideoSessionCreateInfo: keeps the thumbnail options.
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {
    public ThumbnailExportOptions thumbnailOptions = new ThumbnailExportOptions();

    public static class Builder {
        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        /**
         * Setters from here to setMovieExportOptions drop their values, which the Qupai SDK
         * applies to the recording.
         */
        public Builder setWaterMarkPath(String path) {
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            return this;
        }

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            info.thumbnailOptions = options;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}

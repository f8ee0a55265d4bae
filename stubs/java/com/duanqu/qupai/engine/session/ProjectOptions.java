// Stand-in for the Qupai recorder SDK's ProjectOptions: the video size is kept (thumbnail size).
package com.duanqu.qupai.engine.session;

public class ProjectOptions {
    public int videoWidth = 480, videoHeight = 480;

    public static class Builder {
        private final ProjectOptions options = new ProjectOptions();

        public Builder setVideoSize(int width, int height) {
            options.videoWidth = width;
            options.videoHeight = height;
            return this;
        }

        /**
         * Ignored here, like setDurationRange, though the Qupai SDK applies both.
         */
        public Builder setVideoFrameRate(int fps) {
            return this;
        }

        public Builder setDurationRange(float min, float max) {
            return this;
        }

        public ProjectOptions get() {
            return options;
        }
    }
}

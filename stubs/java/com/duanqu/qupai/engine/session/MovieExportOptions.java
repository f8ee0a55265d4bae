// Stand-in for the Qupai recorder SDK's MovieExportOptions (encoder settings; the stand-in records nothing).
package com.duanqu.qupai.engine.session;

public class MovieExportOptions {
    public static class Builder {
        public Builder setVideoBitrate(int bitrate) {
            return this;
        }

        public Builder configureMuxer(String key, String value) {
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions();
        }
    }
}

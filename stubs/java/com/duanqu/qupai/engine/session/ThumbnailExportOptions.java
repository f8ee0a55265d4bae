// Stand-in for the Qupai recorder SDK's ThumbnailExportOptions: the thumbnail count.
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {
    public int count = 1;

    public static class Builder {
        private final ThumbnailExportOptions options = new ThumbnailExportOptions();

        public Builder setCount(int count) {
            options.count = count;
            return this;
        }

        public ThumbnailExportOptions get() {
            return options;
        }
    }
}

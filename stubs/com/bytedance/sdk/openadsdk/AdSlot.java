// Stand-in for Pangle's (ByteDance ad SDK) AdSlot: not served by any registry; only the members this app calls, plain views, no network.
package com.bytedance.sdk.openadsdk;

/** The request for one ad; the stand-in only reads the code id and the accepted express size. */
public class AdSlot {
    private final String codeId;
    final float expressWidthDp;
    final float expressHeightDp;

    AdSlot(Builder b) {
        this.codeId = b.codeId;
        this.expressWidthDp = b.expressWidthDp;
        this.expressHeightDp = b.expressHeightDp;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private float expressWidthDp;
        private float expressHeightDp;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /**
         * Ignored in this stub, which always delivers one ad; Pangle uses the count to request
         * several.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressWidthDp = widthDp;
            this.expressHeightDp = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}

// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.FunctionConfig: what one pick allows.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public final boolean enableCamera;
    public final int mutiSelectMaxSize;

    private FunctionConfig(Builder b) {
        enableCamera = b.enableCamera;
        mutiSelectMaxSize = b.mutiSelectMaxSize;
    }

    /**
     * GalleryFinal's builder also has edit, crop, rotate and preview switches; this one keeps
     * camera and limit only.
     */
    public static class Builder {
        private boolean enableCamera;
        private int mutiSelectMaxSize = 1;

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public Builder setMutiSelectMaxSize(int maxSize) {
            mutiSelectMaxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}

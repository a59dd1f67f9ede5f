// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.CoreConfig: the context, image loader, theme and default functions of the picker.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    public final Context context;
    public final ImageLoader imageLoader;
    public final ThemeConfig themeConfig;
    public final FunctionConfig functionConfig;
    public final boolean noAnimcation;

    private CoreConfig(Builder b) {
        context = b.context;
        imageLoader = b.imageLoader;
        themeConfig = b.themeConfig;
        functionConfig = b.functionConfig;
        noAnimcation = b.noAnimcation;
    }

    /**
     * Only the function config and the no-animation flag can be set here; GalleryFinal's builder
     * also sets the photo folders and a scroll listener.
     */
    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private boolean noAnimcation;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimcation) {
            this.noAnimcation = noAnimcation;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}

// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ThemeConfig: the picker's colours and back icon.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public final int titleBarBgColor;
    public final int fabNornalColor;
    public final int checkSelectedColor;
    public final int checkNornalColor;
    public final int iconBack;

    private ThemeConfig(Builder b) {
        titleBarBgColor = b.titleBarBgColor;
        fabNornalColor = b.fabNornalColor;
        checkSelectedColor = b.checkSelectedColor;
        checkNornalColor = b.checkNornalColor;
        iconBack = b.iconBack;
    }

    public static class Builder {
        /**
         * Colours and the back icon start at 0 here when not set, whereas GalleryFinal's
         * ThemeConfig.Builder starts from its own default theme values.
         */
        private int titleBarBgColor;
        private int fabNornalColor;
        private int checkSelectedColor;
        private int checkNornalColor;
        private int iconBack;

        public Builder setTitleBarBgColor(int color) {
            titleBarBgColor = color;
            return this;
        }

        public Builder setFabNornalColor(int color) {
            fabNornalColor = color;
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            checkSelectedColor = color;
            return this;
        }

        public Builder setCheckNornalColor(int color) {
            checkNornalColor = color;
            return this;
        }

        public Builder setIconBack(int iconRes) {
            iconBack = iconRes;
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }
}

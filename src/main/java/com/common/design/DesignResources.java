/*
 * A styleable attribute table for a smooth check box. The int array lists attribute ids. Each
 * index constant names one position in that array, and together the constants cover 0 through 7
 * once each.
 */
package com.common.design;

public final class DesignResources {
    public static final class SmoothCheckBoxAttrs {
        public static final int SmoothCheckBox_color_checked = 0;
        public static final int SmoothCheckBox_color_tick = 1;
        public static final int SmoothCheckBox_color_unchecked = 2;
        public static final int SmoothCheckBox_color_unchecked_stroke = 3;
        public static final int[] SmoothCheckBox = new int[]{2130837583, 2130837584, 2130837585, 2130837586, 2130837603, 2130837608, 2130837613, 2130837697};
        public static final int SmoothCheckBox_draw_circle = 4;
        public static final int SmoothCheckBox_duration = 5;
        public static final int SmoothCheckBox_enable = 6;
        public static final int SmoothCheckBox_stroke_width = 7;
    }
}

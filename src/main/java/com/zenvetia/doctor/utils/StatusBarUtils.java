/*
 * Reads the platform dimension named status_bar_height and returns its size in pixels.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;

/**
 * 状态栏相关工具类
 */
public class StatusBarUtils {

    /**
     * 获取系统状态栏高度(像素), 取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which leaves result at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}

/*
 * Opens CommonWebViewActivity on a given URL, passed as the "url" extra, through an explicit
 * Intent started from the supplied context.
 */
package com.zenvetia.doctor.utils;

import android.content.Context;
import android.content.Intent;

import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;

public class WebViewLauncher {
    public static void openWebView(Context context,String url){
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(context, CommonWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Also passes rightContent as the "right_content" extra for the opened activity to read.
     */
    public static void openWebViewWithRightContent(Context context ,String url , String rightContent){
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("right_content",rightContent);
        intent.setClass(context, CommonWebViewActivity.class);
        context.startActivity(intent);
    }
}

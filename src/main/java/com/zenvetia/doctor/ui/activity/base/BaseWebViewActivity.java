/*
 * Shows a URL chosen by a subclass in a WebView with JavaScript on and no cache. getLayout
 * supplies the WebView layout, which the parent onCreate inflates before this onCreate looks up
 * R.id.webview. The activity itself is exposed to page scripts as _myAppBridge. The subclass calls
 * load once getUrl can answer; load syncs the session cookie and keeps the bridge only for URLs on
 * the app's own host, and it routes links. Back, from the key or the left slot, steps back through
 * web history before it closes the activity.
 */
package com.zenvetia.doctor.ui.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.utils.ConsultCallHelper;
import com.zenvetia.doctor.utils.DateUtils;

/**
 * 普通WebView基类
 */
public abstract class BaseWebViewActivity extends BaseTopbarActivity {
    public WebView mWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWv = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWv.getSettings();
        settings.setJavaScriptEnabled(true);
        mWv.setHorizontalScrollBarEnabled(false);
        mWv.setVerticalScrollBarEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWv.addJavascriptInterface(this, "_myAppBridge");
        setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    private void back() {
        if (mWv.canGoBack()) {
            mWv.goBack();
        } else {
            mActivity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//返回键
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void load() {
        // getUrl is called here, so the subclass's URL must be set before load runs.
        boolean appUrl = isAppUrl(getUrl());
        // The session id goes in as the cookie only when the subclass asks for it and the URL is
        // the app's own.
        if (isSyncCookie() && appUrl) {
            String cookie = AppContext.sessionId;
            syncCookie(mActivity, getUrl(), cookie);
        }
        // Pages from other hosts get no bridge.
        if (!appUrl) {
            mWv.removeJavascriptInterface("_myAppBridge");
        }
        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A page with the bridge stays on the app's pages; other sites open outside.
                return appUrl && openOutside(mActivity, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWv.loadUrl(getUrl());
    }

    @Override
    public int getLayout() {
        return R.layout.activity_base_webview;
    }

    /**
     * Matches on the same host ignoring case, the same scheme and the same port; a null URL or
     * null base gives false. A port written out on one side only does not match, because getPort
     * gives -1 for the missing one, for example 8443 against -1.
     */
    private static boolean isAppUrl(String url) {
        if (url == null || ApiConfig.baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(ApiConfig.baseUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && TextUtils.equals(base.getScheme(), target.getScheme())
                && base.getPort() == target.getPort();
    }

    /**
     * A link from a page with the bridge to another site opens in the phone's browser, so no
     * outside page runs with the bridge. Returns false, and leaves the link to the WebView, for
     * the app's own URLs.
     */
    public static boolean openOutside(Context context, String url) {
        if (isAppUrl(url)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app on the phone opens it: the link does nothing.
        }
        return true;
    }

    /**
     * True when the WebView has no back history, that is, on the first page loaded.
     */
    public boolean isBaseUrl() {
        return !mWv.canGoBack();
    }

    /**
     * 是否需要同步
     */
    public abstract boolean isSyncCookie();

    /**
     * 具体要跳转的URL
     */
    public abstract String getUrl();

    /**
     * Webview同步Cookie
     * API 21以下需先初始化CookieSyncManager
     *
     * @param context   Context
     * @param targetUrl URL地址
     * @param cookie    要设置的Cookie
     * @return 同步状态
     */
    @SuppressWarnings("deprecation")
    public static boolean syncCookie(Context context, String targetUrl, String cookie) {
        // Before Lollipop, CookieManager needs a CookieSyncManager instance. The result only says
        // whether any cookie reads back for the URL, not that it equals the one set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(targetUrl, cookie);
        String newCookie = cookieManager.getCookie(targetUrl);
        return !DateUtils.isBlank(newCookie);
    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread; setTitle posts to the UI thread
     * and ignores a blank title.
     */
    @android.webkit.JavascriptInterface
    public void reportRouteInfo(String location, String title) {
        Log.i("xzAgoraEngine", "In RouteInfo:" + location + "/" + title);
        setTitle(title);
    }

    /**
     * The four- and five-argument forms are told apart by how many arguments the page passes. Each
     * one hands the call to ConsultCallHelper and then closes this page.
     */
    @android.webkit.JavascriptInterface
    @Deprecated
    public void callPatient(String conversaionId, String sdk, String sdk_appid, String signature){
        ConsultCallHelper.sendConsultMessageWithoutId(conversaionId, sdk, sdk_appid, signature);
        finish();
    }

    @android.webkit.JavascriptInterface
    public void callPatient(String conversaionId, String sdk, String sdk_appid, String signature, String consultId){
        ConsultCallHelper.sendConsultMessage(conversaionId, sdk, sdk_appid, signature, consultId);
        finish();
    }

    /**
     * 兼容isTranslucentTitle方法，此处不做处理
     */
    @android.webkit.JavascriptInterface
    public void isTranslucentTitle( String isTranslucent){
        Log.i("xzAgoraEngine", "isTranslucentTitle invoked, do nothing in fragment");
    }

}

/*
 * Shows a web page in a WebView under a custom top bar whose spacer is sized to the system status
 * bar. The page is set up and loaded only when the fragment becomes visible and no page has
 * finished loading yet. Subclasses give the URL through getUrl and may fill the init and
 * initWebView hooks, which run when the view is created. The page calls back through the
 * "_myAppBridge" JavaScript interface. Its reportRouteInfo sets the title, and, based on whether
 * the WebView has history, the back button, the host MainActivity's bottom bar and the right-hand
 * action.
 */
package com.zenvetia.doctor.ui.fragment.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.app.AppManager;
import com.zenvetia.doctor.app.LoginSession;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.activity.base.BaseWebViewActivity;
import com.zenvetia.doctor.utils.ConsultCallHelper;
import com.zenvetia.doctor.utils.StatusBarUtils;
import com.zenvetia.doctor.utils.DateUtils;

public abstract class CommonWebViewFragment extends BaseFragment {
    private TextView mTvTitle;
    public WebView mWv;

    /**
     * Set once any right-hand listener is installed; it turns on right-layout handling in
     * reportRouteInfo, and nothing here sets it back to false.
     */
    public boolean mOnRightClick = false;
    private View mRightLayout;
    private View mLeftLayout;
    private View mRootView;
    private ImageView mIvEdit;
    private View mTopStatusBar;
    private TextView mTvTixian;

    /**
     * Set when a page finishes loading; while it is false, each time the fragment becomes visible
     * the WebView is set up and loaded again.
     */
    public boolean isLoadSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_common_webview, null);
        mTopStatusBar = mRootView.findViewById(R.id.fg_w_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTopStatusBar.getLayoutParams();
        // The spacer takes the status bar height, read through mActivity, which
        // BaseFragment.onCreate sets before the view is created.
        layoutParams.height = StatusBarUtils.getStatusBarHeight(mActivity);
        mTopStatusBar.setLayoutParams(layoutParams);

        mLeftLayout = mRootView.findViewById(R.id.layout_left);
        mRightLayout = mRootView.findViewById(R.id.layout_right);
        mIvEdit = (ImageView) mRootView.findViewById(R.id.iv_edit);
        mTvTitle = (TextView) mRootView.findViewById(R.id.tv_top_bar_title);
        mTvTitle.setOnClickListener(mTvTitleClickListener);
        mTvTixian = (TextView) mRootView.findViewById(R.id.tv_tixian);
        mWv = (WebView) mRootView.findViewById(R.id.webview);

        // The hooks run after all views are looked up, so overrides can use them, but before any
        // page is loaded.
        init();
        initWebView();
        return mRootView;
    }


    public void initWebView() {

    }

    public void init() {

    }

    public abstract String getUrl();


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Once a page has finished loading, later visibility changes do nothing, so the page is
        // not reloaded each time.
        if (isVisibleToUser && !isLoadSuccess) {

            // Runs before loadUrl so the session id is synced for the URL before the first
            // request.
            BaseWebViewActivity.syncCookie(getContext(), getUrl(), AppContext.sessionId);
            final WebSettings settings = mWv.getSettings();
            settings.setJavaScriptEnabled(true);
            mWv.setHorizontalScrollBarEnabled(false);//水平不显示
            mWv.setVerticalScrollBarEnabled(false); //垂直不显示
            // Pages are always fetched from the network, bypassing the WebView cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The page has the bridge, so it stays on the app's pages; other sites open
                    // outside.
                    return BaseWebViewActivity.openOutside(mActivity, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    isLoadSuccess = true;
                }
            });
            // Exposes this fragment's @JavascriptInterface methods to the page under the name
            // _myAppBridge; only annotated methods are callable from JavaScript.
            mWv.addJavascriptInterface(this, "_myAppBridge");
            setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            mWv.loadUrl(getUrl());
        }
    }

    public void back() {
        // At the first page there is no history, so the call does nothing.
        if (mWv.canGoBack()) {
            mWv.goBack();
        }
    }

    public boolean isBaseUrl() {
        // The page counts as the base page when the WebView has no history to go back to.
        return !mWv.canGoBack();
    }


    //默认左上角隐藏
    public void setLeftOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored. The left button starts hidden even when a listener is set,
        // and reportRouteInfo shows it once the WebView has history.
        if (listener != null) {
            mLeftLayout.setVisibility(View.INVISIBLE);
            mLeftLayout.setOnClickListener(listener);
        }
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mOnRightClick = true;
            mRightLayout.setOnClickListener(listener);
        }
    }

    @JavascriptInterface
    public void reportRouteInfo(String url, final String title) {
        // Called by the page on a WebView background thread, so bar changes are posted to the UI
        // thread, where canGoBack may also be called.
        Log.i("xzAgoraEngine", "In RouteInfo:" + url + "/" + title);
        setTitle(title);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At the base page the host's bottom bar shows, back hides and the right layout
                // shows; deeper pages reverse all three. The cast requires the host to be
                // MainActivity.
                if (isBaseUrl()) {
                    ((MainActivity) mActivity).setBottomBarVisiable(true);
                    mLeftLayout.setVisibility(View.INVISIBLE);
                    if (mOnRightClick)
                        mRightLayout.setVisibility(View.VISIBLE);
                } else {
                    ((MainActivity) mActivity).setBottomBarVisiable(false);
                    mLeftLayout.setVisibility(View.VISIBLE);
                    if (mOnRightClick)
                        mRightLayout.setVisibility(View.GONE);
                }
                if (mOnRightClick) {
                    // For the account title the right button opens the cash page and the edit icon
                    // is hidden. For any other title it opens the edit-information page, and the
                    // edit icon is shown only for the personal-center title.
                    if ("我的账户".equals(title)) {
                        mTvTixian.setVisibility(View.VISIBLE);
                        setRightOnClickListener(mRightClickListener4Tixian);
                        if (mOnRightClick) {
                            mRightLayout.setVisibility(View.VISIBLE);
                            mIvEdit.setVisibility(View.GONE);
                        }

                    } else {
                        setRightOnClickListener(mRightClickListener);
                        if ("个人中心".equals(title)) {

                            mIvEdit.setVisibility(View.VISIBLE);
                        }
                        mTvTixian.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Both right-hand listeners load a hash route of the base URL in this same WebView.
     */
    protected View.OnClickListener mRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWv.loadUrl(ApiConfig.baseUrl + "#/d-edit-information");
        }
    };
    protected View.OnClickListener mRightClickListener4Tixian = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mWv.loadUrl(ApiConfig.baseUrl + "#/d-get-cash");
        }
    };


    /**
     * Runs on the bridge thread and passes the arguments to the helper in its order.
     */
    @JavascriptInterface
    public void openConsult(int orderId, String channel, String username, String headImage) {
        // The helper receives orderId, username, headImage, channel, so channel moves from second
        // to last place.
        ConsultCallHelper.openConsultCall(orderId, username, headImage, channel);
    }

    /**
     * These two bridge calls are accepted from the page and only logged; the fragment changes
     * nothing.
     */
    @JavascriptInterface
    public void isTranslucentTitle(String isTranslucent) {
        Log.i("xzAgoraEngine", "isTranslucentTitle invoked, do nothing in fragment");
    }

    @JavascriptInterface
    public void displayShare() {
        Log.i("xzAgoraEngine", "displayShare invoked, do nothing in fragment");
    }

    //连续快速点击标题多次后清除登录数据并退出app
    private int mClickCount = -1;
    private long mTvTitleClickTime;
    /**
     * Gaps are measured from the previous click. A gap over 5000 ms restarts the count at 1, and
     * shorter gaps add one up to 8. So nine clicks, each within 5 s of the last, show a toast and,
     * 2000 ms later, clear the login session and exit. Each further quick click schedules this
     * again.
     */
    private View.OnClickListener mTvTitleClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            long elapsed = now - mTvTitleClickTime;
            mTvTitleClickTime = now;
            if (elapsed > 5000) {
                mClickCount = 1;
                return;
            } else {
                if (mClickCount < 8) {
                    mClickCount++;
                } else {
                    Toast.makeText(mActivity, "2s后清除数据退出app", Toast.LENGTH_LONG).show();
                    // The Handler is built on the UI thread the click runs on, so the delayed exit
                    // runs there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginSession.clearSession(mActivity);
                            AppManager.getInstance().exitApp(mActivity);
                        }
                    }, 2000);
                }
            }
        }
    };


    public void setTitle(final String title) {
        // Blank titles are ignored so the previous title stays; the update is posted to the UI
        // thread because bridge calls arrive off it.
        if (!DateUtils.isBlank(title)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvTitle.setText(title);
                }
            });

        }
    }
}

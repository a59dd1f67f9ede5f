/*
 * Shows the message center as a web page at ApiConfig.baseUrl plus a hash route, and exposes
 * readMessage to page script. Each call lowers the main activity's unread count to
 * AppContext.unreadCount minus one.
 */
package com.zenvetia.doctor.ui.fragment.home;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.ui.activity.MainActivity;
import com.zenvetia.doctor.ui.fragment.base.CommonWebViewFragment;

/**
 * 消息
 */
public class MessageFragment extends CommonWebViewFragment {

    @Override
    public String getUrl() {
        return ApiConfig.baseUrl + "#/d-message-center";
    }

    @Override
    public void initWebView() {
        super.initWebView();
    }

    @JavascriptInterface
    public void readMessage(){
        Log.i("xzAgoraEngine", "readMessage call");
        ((MainActivity)mActivity).setUnreadMsg(AppContext.unreadCount - 1);
    }
}

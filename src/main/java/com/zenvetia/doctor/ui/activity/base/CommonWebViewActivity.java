/*
 * Opens the URL passed as the "url" extra, asks for the session cookie, and adds an optional
 * right-hand action named by the "right_content" extra.
 */
package com.zenvetia.doctor.ui.activity.base;

import android.os.Bundle;
import android.view.View;

import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.ui.widget.RuleDialog;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.WebViewLauncher;

public class CommonWebViewActivity extends BaseWebViewActivity {
    private String murl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before load, because getUrl returns this field.
        murl = getIntent().getStringExtra("url");
        load();
        setRight();
    }


    private void setRight() {
        String rightContent = getIntent().getStringExtra("right_content");
        if (!DateUtils.isBlank(rightContent)) {
            // "规则" opens a RuleDialog, and "管理" opens the appointment management page with "规则" as
            // its right action; any other text leaves the right slot as the layout set it.
            switch (rightContent) {
                case "规则":
                    setRightTextOnClickListener(rightContent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new RuleDialog(mActivity).show();
                        }
                    });
                    break;
                case "管理":
                    setRightTextOnClickListener(rightContent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewLauncher.openWebViewWithRightContent(mActivity, ApiConfig.baseUrl + "#/d-manage-appointment", "规则");
                        }
                    });
                    break;
            }
        }
    }


    @Override
    public String getUrl() {
        return murl;
    }

    @Override
    public boolean isSyncCookie() {
        // Always true, but load still syncs the cookie only for the app's own URLs.
        return true;
    }
}

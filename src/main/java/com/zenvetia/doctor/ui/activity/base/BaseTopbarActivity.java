/*
 * Gives subclasses a title bar with left and right slots above a content frame. onCreate sets the
 * bar layout, then inflates the subclass's getLayout into the frame, and the left slot finishes
 * the activity unless it is replaced. The visibility and title setters post their work to the UI
 * thread, so other threads can call them.
 */
package com.zenvetia.doctor.ui.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.utils.DateUtils;

@SuppressLint("Registered")
public class BaseTopbarActivity extends BaseActivity {

    private TextView mTvTitle;

    private FrameLayout mLayoutLeft;

    private FrameLayout mLayoutRight;

    private TextView mTvRight;

    private FrameLayout mFrameRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_topbar);
        mTvTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mLayoutLeft = (FrameLayout) findViewById(R.id.layout_left);
        mLayoutRight = (FrameLayout) findViewById(R.id.layout_right);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mFrameRoot = (FrameLayout) findViewById(R.id.frame_root);
        // -1, the default from getLayout, means no content layout. The view is inflated with no
        // parent, so its own root layout params are dropped, and the explicit MATCH_PARENT params
        // make it fill the frame.
        if (getLayout() != -1) {
            View view = LayoutInflater.from(mActivity).inflate(getLayout(), null);
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mFrameRoot.addView(view, params);
        }

        mLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, and the current one stays.
        if (listener != null) {
            mLayoutLeft.setOnClickListener(listener);
        }
    }

    public void setRightTextOnClickListener(String content, View.OnClickListener listener) {
        // Blank text or a null listener leaves the right slot as it was; otherwise the text and
        // the slot are shown.
        if (!DateUtils.isBlank(content) && listener != null) {
            mTvRight.setVisibility(View.VISIBLE);
            mLayoutRight.setVisibility(View.VISIBLE);
            mTvRight.setText(content);
            mLayoutRight.setOnClickListener(listener);
        }
    }

    /**
     * 设置左布局隐藏与显示
     *
     * @param isShow true:显示；false:隐藏
     */
    public void setLeftLayoutVisiable(boolean isShow) {
        final int visiable = (isShow) ? View.VISIBLE : View.GONE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLeft.setVisibility(visiable);
            }
        });
    }

    /**
     * 设置右布局隐藏与显示
     *
     * @param isShow true:显示；false:隐藏
     */
    public void setRightLayoutVisiable(boolean isShow) {
        final int visiable = (isShow) ? View.VISIBLE : View.GONE;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvRight.setVisibility(visiable);
                mLayoutRight.setVisibility(visiable);
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(final String title) {
        // Takes a String, so it overloads Activity.setTitle rather than overriding it; a blank
        // title is ignored and the old one stays.
        if (!DateUtils.isBlank(title)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvTitle.setText(title);
                }
            });
        }
    }

    /**
     * @return 子Layout
     */
    public int getLayout() {
        // Subclasses return their content layout id here; it is read during onCreate.
        return -1;
    }
}

/*
 * Hosts a consultation in a ViewPager with two pages: the call page at index 0 and the
 * text-and-image chat page at index 1. The pages are built from the name, avatar, mode and end
 * time in the starting intent. MODE_ALL opens the call page with its end time, and any other mode
 * opens the chat page with the recall button shown. Codes posted to the handler from
 * getHandlerInstance switch pages, end the call or finish the activity. The back key is consumed,
 * so the screen closes only through INTENT_FINISH_CHAT_PAGE. Picked images are shown and uploaded
 * through the chat fragment.
 */
package com.zenvetia.doctor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.ui.activity.base.BaseActivity;
import com.zenvetia.doctor.ui.adapter.BaseFragmentAdapter;
import com.zenvetia.doctor.ui.fragment.chat.CallFragment;
import com.zenvetia.doctor.ui.fragment.chat.ChatFragment;

import java.util.ArrayList;

/**
 * 咨询页面
 */

public class ChatActivity extends BaseActivity {

    private String mName;
    private String mAvatarUrl;
    private int mMode;
    public static final int MODE_SINGLE_CHAT = 1; // 单聊模式
    public static final int MODE_ALL = 2; // 语音视频+单聊模式
    private String mEndTime;
    public static final int INTENT_FINISH_CALL_PAGE = 1001;
    public static final int INTENT_FINISH_CHAT_PAGE = 1002;
    public static final int INTENT_SHOW_CALL_PAGE = 1003;
    public static final int INTENT_SHOW_CHAT_PAGE = 1004;
    public static final int INTENT_RECALL = 1005;
    private Handler mHanler;
    private CallFragment mCallFragment;
    private ChatFragment mChatFragment;
    /**
     * The titles line up with mFragments by index, so index 0 is the call page and index 1 is the
     * chat page.
     */
    private String mTitles[] = {"通话", "图文咨询"};
    private ArrayList<Fragment> mFragments;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // initIntentData must run before the mode check reads mMode, and initViewPager must run
        // before the fragment calls, because it creates both fragments.
        initIntentData();
        initViewPager();

        // 图文咨询单聊
        if (mMode == MODE_ALL) {//咨询模式：单聊+音视频
            mCallFragment.setEndTime(mEndTime);
            mViewPager.setCurrentItem(0);
        } else {
            mChatFragment.showReCallBtn(true);
            mViewPager.setCurrentItem(1);
        }

        // The handler is created last in onCreate on the main thread, so getHandlerInstance
        // returns null before onCreate ends, and handleMessage runs on the main thread.
        mHanler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // Ending a call hides the call button, shows recall, tears down the call
                    // fragment with false and moves to the chat page.
                    case INTENT_FINISH_CALL_PAGE:
                        mChatFragment.showCallBtn(false);
                        mChatFragment.showReCallBtn(true);

                        mCallFragment.destory(false);

                        mViewPager.setCurrentItem(1);
                        break;

                    case INTENT_FINISH_CHAT_PAGE:
                        finish();
                        break;

                    case INTENT_SHOW_CALL_PAGE:
                        mViewPager.setCurrentItem(0);
                        break;

                    case INTENT_SHOW_CHAT_PAGE:
                        mViewPager.setCurrentItem(1);
                        break;

                    // Recall switches to page 0 before it starts the call on the call fragment.
                    case INTENT_RECALL:
                        mViewPager.setCurrentItem(0);
                        mCallFragment.startCall();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true for the back key-down stops the back key from closing the activity.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //禁止返回
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // One timestamp serves as the message id for both the local display and the
                // upload, so the later upload result can be matched to the picture already shown.
                case 1001:
                    if (AgoraManager.getInstance().chatActivity.getChatFragmentInstance().imagePaths != null) {
                        String messageId = String.valueOf(System.currentTimeMillis());
                        //显示本地图片
                        AgoraManager.getInstance().chatActivity.getChatFragmentInstance().displayPic(AgoraManager.getInstance().chatActivity.getChatFragmentInstance().imagePaths, messageId);
                        //上传图片
                        AgoraManager.getInstance().chatActivity.getChatFragmentInstance().uploadPic(AgoraManager.getInstance().chatActivity.getChatFragmentInstance().imagePaths, messageId);
                    }
                    break;
            }
        }
        // The result is also forwarded to the page in view, so a fragment that started the
        // request receives it too.
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initIntentData() {
        Intent intent = getIntent();
        mName = intent.getStringExtra("name");
        mAvatarUrl = intent.getStringExtra("avatar");
        // Mode defaults to -1 when it is absent, which takes the chat-only branch in onCreate.
        mMode = intent.getIntExtra("mode", -1);
        mEndTime = intent.getStringExtra("time");
    }

    public void initViewPager() {
        mViewPager = findViewById(R.id.vp_content);
        mFragments = new ArrayList<>();
        mCallFragment = new CallFragment();
        mChatFragment = new ChatFragment();
        mFragments.add(mCallFragment);
        mFragments.add(mChatFragment);

        BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager(), mFragments, mTitles);
        mViewPager.setAdapter(adapter);

    }

    /**
     * Returns the int mode boxed as an Integer.
     */
    public Integer getMode() {
        return mMode;
    }

    public String getName() {
        return mName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public Handler getHandlerInstance() {
        return mHanler;
    }

    public CallFragment getCallFragmentInstance() {
        return mCallFragment;
    }

    public ChatFragment getChatFragmentInstance() {
        return mChatFragment;
    }

}

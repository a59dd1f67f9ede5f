/*
 * Shows the doctor's message list, loaded from the server on every resume and on pull-to-refresh,
 * with an empty-state text when there is nothing to show. Both triggers go through getData, which
 * parses the JSON reply with Gson and rebuilds mChatMessageList in place. It adds message-info
 * entries first, tagged with a view type by their code, then the latest chat entries, all tagged
 * type 4. update then tells the adapter the list changed and switches between the list and the
 * empty text.
 */
package com.zenvetia.doctor.ui.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.request.NewestMessageApi;
import com.zenvetia.doctor.bean.ChatMessageListBean;
import com.zenvetia.doctor.ui.adapter.ChatMessageListAdapter;
import com.zenvetia.doctor.ui.fragment.base.BaseFragment;
import com.zenvetia.doctor.utils.StatusBarUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class ChatMessageFragment extends BaseFragment {
    private View mRootView;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * The adapter is built over this same list instance, so it must be cleared and refilled in
     * place rather than reassigned, or the adapter would keep showing the old object.
     */
    private ArrayList<ChatMessageListBean.DataBean.ChatMessage>  mChatMessageList;
    private ChatMessageListAdapter mAdapter;

    private ListView mLv;
    private TextView mTvNoData;
    private View mTopStatusBar;
    private View mRlRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_chat_message, null);

        mTopStatusBar = mRootView.findViewById(R.id.fg_c_bar);

        // 顶部占位栏高度设为系统状态栏高度
        LinearLayout.LayoutParams linearParams =
                (LinearLayout.LayoutParams) mTopStatusBar.getLayoutParams();
        linearParams.height = StatusBarUtils.getStatusBarHeight(mActivity);
        mTopStatusBar .setLayoutParams(linearParams);

        mPtrFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.ptr_frame);
        mRlRoot = mRootView.findViewById(R.id.rl_root);
        mLv = (ListView)mRootView.findViewById(R.id.lv);
        mTvNoData = (TextView) mRootView.findViewById(R.id.tv_no_data);
        mChatMessageList = new ArrayList<>();
        mAdapter = new ChatMessageListAdapter(mActivity, mChatMessageList);
        mLv.setAdapter(mAdapter);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the ListView cannot scroll further up, so a
                // downward drag inside a scrolled list still scrolls it instead of opening the
                // header.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mLv, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Posting runs getData as a later message on the UI thread instead of inside the
                // frame's refresh callback.
                frame.post(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, in addition to pull-to-refresh; both paths replace the whole
        // list.
        getData();
    }

    private void getData(){
        NewestMessageApi.fetchNewestMessages(new ResponseHandler(mActivity) {
            @Override
            public void onSuccess(String response) {
                // The header is closed before parsing, so it closes even when parsing throws.
                mPtrFrame.refreshComplete();
                try {
                    Gson gson = new Gson();
                    ChatMessageListBean bean = gson.fromJson(response, ChatMessageListBean.class);
                    // If the reply has no data object, this throws before the clear below, so the
                    // old rows stay and the catch only refreshes the views.
                    List<ChatMessageListBean.DataBean.ChatMessage> msgInfoList  = bean.getData().getMsgInfoList();
                    List<ChatMessageListBean.DataBean.ChatMessage> lastChatMessageList  = bean.getData().getLastChatMessageList();


                    mChatMessageList.clear();
                    if (msgInfoList != null){
                        for (int i = 0; i < msgInfoList.size(); i++) {
                            // Codes map to view types APPOINTMENT_INFO → 1, APPOINTMENT_REMIND →
                            // 2, DOCTOR_TREAT_DIAGNOSE → 3. An entry with any other code keeps the
                            // type it was parsed with and is still added.
                            if ("APPOINTMENT_INFO".equals(msgInfoList.get(i).getMsgCode())){
                                msgInfoList.get(i).setType(1);
                            }else if ("APPOINTMENT_REMIND".equals(msgInfoList.get(i).getMsgCode())){
                                msgInfoList.get(i).setType(2);
                            }else if ("DOCTOR_TREAT_DIAGNOSE".equals(msgInfoList.get(i).getMsgCode())){
                                msgInfoList.get(i).setType(3);
                            }
                            mChatMessageList.add(msgInfoList.get(i));
                        }

                    }

                    // Chat entries always follow all info entries. For example, 2 info entries and
                    // 3 chats give 5 rows, with the chats at positions 2 to 4.
                    if (lastChatMessageList != null){
                        for (int i = 0; i < lastChatMessageList.size(); i++) {
                            lastChatMessageList.get(i).setType(4);
                            mChatMessageList.add(lastChatMessageList.get(i));
                        }
                    }
                    update();

                } catch (Exception e) {
                    Log.e("ChatMessage", "消息列表解析失败", e);
                    // If the failure happens part way through a loop, the rows added before it
                    // stay in the list and are shown.
                    update();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the list and its visibility are left as they were; only the
                // refresh header closes.
                mPtrFrame.refreshComplete();
            }
        });
    }

    private void update() {
        mAdapter.notifyDataSetChanged();

        // Exactly one of the list and the no-data text is visible. An empty result, including one
        // cleared before a parse failure, shows the text.
        mLv.setVisibility(mChatMessageList.size() > 0 ? View.VISIBLE : View.GONE);
        mTvNoData.setVisibility(mChatMessageList.size() > 0 ? View.GONE : View.VISIBLE);
    }
}

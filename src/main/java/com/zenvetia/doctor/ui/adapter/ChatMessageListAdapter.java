/*
 * Turns a list of ChatMessage beans into message-list rows, picking one of two layouts from the
 * message type. Types 1, 2 and 3 get a fixed title, icon and web route. Clicking one opens that
 * route under ApiConfig.baseUrl and, if it is unread, reports it as read through MessageReadApi.
 * Every other type shows the sender's avatar, name and text, and a click starts a consult call
 * through ConsultCallHelper. getCount and getView read the very list passed to the constructor, so
 * they see whatever it holds at the time.
 */
package com.zenvetia.doctor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.bean.ChatMessageListBean;
import com.zenvetia.doctor.request.MessageReadApi;
import com.zenvetia.doctor.utils.ConsultCallHelper;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.WebViewLauncher;

import java.util.ArrayList;

/**
 * 消息列表适配器
 */
public class ChatMessageListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ChatMessageListBean.DataBean.ChatMessage> mMessages;

    /**
     * Avatars are cached in memory and on disk and have EXIF orientation applied. They are decoded
     * as RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions mAvatarOptions;

    public ChatMessageListAdapter(Context context, ArrayList<ChatMessageListBean.DataBean.ChatMessage> list) {
        mContext = context;
        mMessages = list;
        mInflater = LayoutInflater.from(context);
        mAvatarOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChatMessageListBean.DataBean.ChatMessage chatMessage = mMessages.get(position);
        // 类型1、2、3为系统消息
        if (chatMessage.getType() == 1
                || chatMessage.getType() == 2
                || chatMessage.getType() == 3) {
            // convertView is never reused here. Each call inflates a fresh row, so any row handed
            // back for recycling is discarded.
            convertView = mInflater.inflate(R.layout.item_chat_message_system, null);

            String title = "";
            int headId = -1;
            String route = "";

            // Each system type maps to a title, a local icon and a route fragment. For example,
            // type 2 yields icon_system_remind and the D_APPOINTMENT_REMIND_MSG route.
            switch (chatMessage.getType()) {
                case 1:
                    title = "预约消息";
                    headId = R.mipmap.icon_system_message;
                    route = "#d-message/D_APPOINTMENT_INFO_MSG";
                    break;
                case 2:
                    title = "就诊提醒";
                    headId = R.mipmap.icon_system_remind;
                    route = "#d-message/D_APPOINTMENT_REMIND_MSG";
                    break;
                case 3:

                    title = "诊断填写";
                    headId = R.mipmap.icon_system_write;
                    route = "#d-message/D_TREAT_DIAGNOSE_MSG";
                    break;
            }

            ((ImageView) convertView.findViewById(R.id.avatar)).setImageResource(headId);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.formatDateString(chatMessage.getCreatedAt()));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(chatMessage.getContext());
            // System rows read getRead, getCreatedAt through formatDateString and getContext. Chat
            // rows below use isHasRead, getTime through formatTimestamp and getContent instead.
            convertView.findViewById(R.id.iv_red_point).setVisibility(chatMessage.getRead() ? View.GONE : View.VISIBLE);

            // route is reassigned inside the switch, so the click listener needs a final copy.
            final String finalRoute = route;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // baseUrl is read at click time, so the page follows whichever environment
                    // LoginActivity.setBaseUrl last assigned.
                    WebViewLauncher.openWebView(mContext, ApiConfig.baseUrl + finalRoute);
                    if (!chatMessage.getRead()) {
                        // Both response handlers are empty, so the bean's read flag and the red
                        // dot stay as they are here, whatever the server answers.
                        MessageReadApi.markMessageRead(chatMessage.getMsgId(), new ResponseHandler(mContext) {
                            @Override
                            public void onSuccess(String result) {
                            }

                            @Override
                            public void onError(VolleyError error) {
                            }
                        });
                    }
                }
            });


        } else {
            convertView = mInflater.inflate(R.layout.item_chat_message, null);

            AppContext.imageLoader.displayImage(chatMessage.getHeadImage(), (ImageView) convertView.findViewById(R.id.avatar), mAvatarOptions);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(chatMessage.getName());
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.formatTimestamp(chatMessage.getTime()));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(chatMessage.getContent());
            // The red dot shows only for unread messages whose sender is not "D". getSender is
            // consulted only when isHasRead returns false.
            convertView.findViewById(R.id.iv_red_point).setVisibility(chatMessage.isHasRead() || chatMessage.getSender().equals("D") ? View.GONE : View.VISIBLE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean's patient id, name, avatar URL and phone go straight to the call
                    // helper.
                    ConsultCallHelper.openConsultCall(chatMessage.getPatientId(),chatMessage.getName(),
                            chatMessage.getHeadImage(),chatMessage.getPhone());
                }
            });
        }
        return convertView;
    }
}

/*
 * Renders a chat history as rows, choosing one of five layouts from the type and messageType
 * strings on each ChatBean. Type "1" rows show the doctor avatar from AppContext.doctorInfo, type
 * "2" rows show the patient avatar from AppContext.targetHeadImage, and type "0" rows are text
 * only. messageType "1" means text and "2" means picture. Each inflated row carries a
 * ChatItemHolder tag whose viewType records its layout, and getView reuses a recycled row only
 * when that tag matches. Picture rows open a BigPicDialog on click, and doctor pictures that
 * failed to send offer a retry through the chat fragment reached via AgoraManager.
 */
package com.zenvetia.doctor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.bean.ChatBean;
import com.zenvetia.doctor.ui.widget.BigPicDialog;
import com.zenvetia.doctor.utils.DateUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 聊天列表适配器
 */
public class ChatRecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * getCount and getView read the caller's list directly, so they see whatever it holds at the
     * time.
     */
    private ArrayList<ChatBean> mChatList;

    /**
     * The avatar options show icon_default_avatar_chat while loading and for empty or failed URIs.
     * The picture options set no such placeholder.
     */
    private DisplayImageOptions mAvatarOptions;
    private DisplayImageOptions mPicOptions;

    private BitmapFactory.Options mBitmapOptions;//加载本地位图时降低内存占用使用

    /**
     * These values are stored in ChatItemHolder.viewType to tell which layout a recycled row
     * holds. They only need to differ from one another.
     */
    private final int TYPE_DOCTOR_TEXT = 11;
    private final int TYPE_DOCTOR_PIC = 12;
    private final int TYPE_PATIENT_TEXT = 21;
    private final int TYPE_PATIENT_PIC = 22;
    private final int TYPE_SYSTEM_TEXT = 31;

    private Context mContext;

    public ChatRecordAdapter(Context context, ArrayList<ChatBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mChatList = list;
        mAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_default_avatar_chat)
                .showImageForEmptyUri(R.mipmap.icon_default_avatar_chat)
                .showImageOnFail(R.mipmap.icon_default_avatar_chat)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).
                        bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mPicOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mBitmapOptions = new BitmapFactory.Options();
        mBitmapOptions.inSampleSize = 4;//从位图源当中每4个像素取1个像素,既长宽缩小为1/4大小,显存和内存占用都是原来的1/16
    }

    @Override
    public int getCount() {
        return mChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatBean chat = mChatList.get(position);
        String type = chat.getType();
        final String messageType = chat.getMessageType();
        final String content = chat.getContent();
        // The type is matched first, then messageType. A type other than "0", "1" or "2", or a
        // messageType other than "1" or "2", matches no branch and leaves convertView as it was
        // passed in.
        if (type.equals("1")) {
            switch (messageType) {
                case "1":
                    //医生 文本
                    ChatItemHolder holder1;
                    // BaseAdapter's default getViewTypeCount is 1, so the list may hand back a row
                    // of any layout. A mismatched tag causes a fresh inflate with a new holder. A
                    // matching row keeps its holder, and only its contents are rebound.
                    if (convertView == null || ((ChatItemHolder) convertView.getTag()).viewType != TYPE_DOCTOR_TEXT) {
                        convertView = mInflater.inflate(R.layout.item_chat_doctor_text, null);
                        holder1 = new ChatItemHolder();
                        holder1.viewType = TYPE_DOCTOR_TEXT;
                        convertView.setTag(holder1);
                        holder1.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                        holder1.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    } else {
                        holder1 = (ChatItemHolder) convertView.getTag();
                    }

                    // When doctorInfo is null the avatar load is skipped, so a recycled row keeps
                    // the avatar it already showed.
                    if (AppContext.doctorInfo != null) {
                        AppContext.imageLoader.displayImage(AppContext.doctorInfo.getHeadImage(), holder1.avatarView, mAvatarOptions);
                    }
                    holder1.contentView.setText(content);
                    break;
                case "2":
                    //医生 图片
                    ChatItemHolder holder2;
                    if (convertView == null || ((ChatItemHolder) convertView.getTag()).viewType != TYPE_DOCTOR_PIC) {
                        convertView = mInflater.inflate(R.layout.item_chat_doctor_pic, null);
                        holder2 = new ChatItemHolder();
                        holder2.viewType = TYPE_DOCTOR_PIC;
                        convertView.setTag(holder2);
                        holder2.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                        holder2.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                        holder2.errorView = (ImageView) convertView.findViewById(R.id.iv_error);
                    } else {
                        holder2 = (ChatItemHolder) convertView.getTag();
                    }

                    if (AppContext.doctorInfo != null) {
                        AppContext.imageLoader.displayImage(AppContext.doctorInfo.getHeadImage(), holder2.avatarView, mAvatarOptions);
                    }


                    // For local messages, content is a file path on the device; otherwise it is an
                    // image URL given to the loader.
                    if (chat.isLocalMsg()) {// 本地图片,既未上传完成的图片
                        try {
                            // 使用降采样选项解码本地图片,降低内存占用
                            FileInputStream in = new FileInputStream(content);
                            // If the file cannot be decoded, decodeStream returns null and the
                            // view is cleared the same way as in the catch below.
                            Bitmap bitmap = BitmapFactory.decodeStream(in, null, mBitmapOptions);
                            in.close();
                            holder2.picView.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // 文件已不在: 不显示复用行上别的消息的图片
                            holder2.picView.setImageBitmap(null);
                        }

                    } else {// 网络图片
                        AppContext.imageLoader.displayImage(content, holder2.picView, mPicOptions);
                    }
                    // The retry click resends the same content path and chat id through uploadPic
                    // on the chat fragment of AgoraManager's current chatActivity.
                    if (chat.isSendError()) {
                        holder2.errorView.setVisibility(View.VISIBLE);
                        holder2.errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AgoraManager.getInstance().chatActivity.getChatFragmentInstance()
                                        .uploadPic(chat.getContent(), chat.getId());
                            }
                        });
                    } else {
                        // Hiding the icon matters because a recycled row may still show the error
                        // icon of an earlier failed message.
                        holder2.errorView.setVisibility(View.GONE);
                    }


                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The content is passed together with isLocalMsg, the same path-or-URL
                            // split used above when filling the row.
                            new BigPicDialog(mContext, content, chat.isLocalMsg()).show();
                        }
                    });
                    break;
            }
        } else if (type.equals("2")) {
            switch (messageType) {
                case "1":
                    //患者 文本
                    ChatItemHolder holder3;
                    if (convertView == null || ((ChatItemHolder) convertView.getTag()).viewType != TYPE_PATIENT_TEXT) {
                        convertView = mInflater.inflate(R.layout.item_chat_patient_text, null);
                        holder3 = new ChatItemHolder();
                        holder3.viewType = TYPE_PATIENT_TEXT;
                        convertView.setTag(holder3);
                        holder3.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                        holder3.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                    } else {
                        holder3 = (ChatItemHolder) convertView.getTag();
                    }

                    // The patient avatar loads only when targetHeadImage is not blank. It is one
                    // static value shared by every patient row.
                    if (!DateUtils.isBlank(AppContext.targetHeadImage)) {
                        AppContext.imageLoader.displayImage(AppContext.targetHeadImage, holder3.avatarView, mAvatarOptions);
                    }
                    holder3.contentView.setText(content);
                    break;
                case "2":
                    //患者 图片
                    ChatItemHolder holder4;
                    if (convertView == null || ((ChatItemHolder) convertView.getTag()).viewType != TYPE_PATIENT_PIC) {
                        convertView = mInflater.inflate(R.layout.item_chat_patient_pic, null);
                        holder4 = new ChatItemHolder();
                        holder4.viewType = TYPE_PATIENT_PIC;
                        convertView.setTag(holder4);
                        holder4.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                        holder4.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                    } else {
                        holder4 = (ChatItemHolder) convertView.getTag();
                    }

                    if (!DateUtils.isBlank(AppContext.targetHeadImage)) {
                        AppContext.imageLoader.displayImage(AppContext.targetHeadImage, holder4.avatarView, mAvatarOptions);
                    }
                    // Patient pictures always go through the image loader, and their dialog is
                    // always opened with the local flag false.
                    AppContext.imageLoader.displayImage(content, holder4.picView, mPicOptions);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new BigPicDialog(mContext, content, false).show();
                        }
                    });
                    break;
            }
        } else if (type.equals("0")) {
            //系统文本
            ChatItemHolder holder5;
            // System rows fill only contentView, so avatarView, picView and errorView stay null in
            // their holder.
            if (convertView == null || ((ChatItemHolder) convertView.getTag()).viewType != TYPE_SYSTEM_TEXT) {
                convertView = mInflater.inflate(R.layout.item_chat_system_text, null);
                holder5 = new ChatItemHolder();
                holder5.viewType = TYPE_SYSTEM_TEXT;
                convertView.setTag(holder5);
                holder5.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            } else {
                holder5 = (ChatItemHolder) convertView.getTag();
            }
            holder5.contentView.setText(content);
        }
        // The same background selector is applied to every row returned, whichever branch produced
        // it.
        if (convertView != null) {
            convertView.setBackgroundResource(R.drawable.selector_common);
        }
        return convertView;
    }

    /**
     * Cached as the row's tag so that findViewById runs once per inflation. Only the views in the
     * chosen layout are set and the rest stay null, so any code reading a holder must go by its
     * viewType.
     */
    private class ChatItemHolder {
        public int viewType;
        public ImageView avatarView;
        public ImageView picView;
        public ImageView errorView;
        public TextView contentView;
    }
}

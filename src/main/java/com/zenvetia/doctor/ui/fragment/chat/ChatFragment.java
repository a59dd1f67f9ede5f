/*
 * Runs a one-to-one chat screen between the doctor and a target user, keeping every message in
 * mChatBeanList, which the list adapter shares and displays. Messages enter that list from three
 * places: the per-channel local store read in onCreateView, a server fetch of unsaved messages
 * started by onShow, and live JSON messages posted to mHandler. Outgoing text and finished image
 * uploads are sent through AgoraManager and appended to the same local store. Images are shown
 * first as local placeholders, then updatePic swaps in the uploaded key and sends them. When the
 * fragment is destroyed, entries after mLastMessageIndex are posted to the server, at most once,
 * through saveMessage.
 */
package com.zenvetia.doctor.ui.fragment.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.R;
import com.zenvetia.doctor.api.ApiConfig;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.bean.ChatBean;
import com.zenvetia.doctor.bean.GetUnSaveMessageListBean;
import com.zenvetia.doctor.bean.ImageUploadParam;
import com.zenvetia.doctor.bean.ImageUploadResult;
import com.zenvetia.doctor.bean.MessageBean;
import com.zenvetia.doctor.bean.SaveMessageBean;
import com.zenvetia.doctor.permission.PermissionUtils;
import com.zenvetia.doctor.request.ChatMessageApi;
import com.zenvetia.doctor.service.ImageUploadIntentService;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.activity.base.CommonWebViewActivity;
import com.zenvetia.doctor.ui.adapter.ChatRecordAdapter;
import com.zenvetia.doctor.ui.fragment.base.BaseFragment;
import com.zenvetia.doctor.ui.widget.ConfirmDialog;
import com.zenvetia.doctor.ui.widget.PhotoChooseDialog;
import com.zenvetia.doctor.utils.DateUtils;
import com.zenvetia.doctor.utils.SharedPrefs;
import com.zenvetia.doctor.utils.StringListStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends BaseFragment {
    private Context mContext;
    private View mRootView;
    private ImageView mIvOnCall;
    private TextView mTvTitle;
    private View mLayoutLeft;
    private View mLayoutRight;
    private ImageView mIvUnRecallable;
    private ImageView mIvRecallable;
    private ChatRecordAdapter mAdapter;
    private EditText mEtContent;
    private ListView mLvChat;
    private ImageView mIvAdd;
    private InputMethodManager mImm;
    private PhotoChooseDialog mMoreFunctionDialog;
    private ConfirmDialog mConfirmDialog;
    /**
     * Values of msg.what handled by mHandler; a CODE_NEW_MESSAGE message must carry the received
     * JSON string in obj.
     */
    public static final int CODE_NEW_MESSAGE = 1001;
    public static final int FLASH_PEER_USER_STATUS = 1002;
    /**
     * Created in onCreateView, so it is null until the view exists; updateUIStatus also uses it
     * for its delayed scroll.
     */
    public Handler mHandler;
    private AgoraManager mEngine;
    /**
     * Set by saveMessage itself, so onDestroy skips saving when saveMessage has already been
     * called from elsewhere.
     */
    private boolean mHasSaveMsg = false;
    /**
     * Index in mChatBeanList of the last entry treated as already on the server, or -1 for none.
     * Example: 5 restored entries plus 3 fetched set it to 7; after 2 sends, saveMessage uploads
     * entries 8 and 9.
     */
    private int mLastMessageIndex = -1; //上次保存的消息游标
    /**
     * The same list instance is handed to the adapter, so each change must be followed by
     * updateUIStatus to refresh the view.
     */
    private ArrayList<ChatBean> mChatBeanList;
    /**
     * With microphone and camera permission it asks ChatActivity to recall, asks AgoraManager
     * whether the target is online, and then blocks this button for two seconds. Without
     * permission it only requests them with code 1 and does not recall on this tap.
     */
    private View.OnClickListener mReCallListener = view -> {
        //需要麦克、摄像头权限
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };
        if (PermissionUtils.hasPermissions(mContext, permissions)) {
            ((ChatActivity) mActivity).getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_RECALL);
            AgoraManager engine = AgoraManager.getInstance();
            engine.checkUserOnline(engine.getTargetChannel(), engine.getContext());
            updateBtnStatus();
        } else {
            PermissionUtils.requestPermissionsWithRationale(mActivity, "需要摄像头和麦克风权限", 1, permissions);
        }
    };
    private View.OnClickListener mRightClickListener = v -> {
        //人员信息
        Intent intent = new Intent();
        // The case page URL is ApiConfig.baseUrl plus a hash route and the current targetId,
        // passed to CommonWebViewActivity as the "url" extra.
        String url = ApiConfig.baseUrl + "#/d-p-case/" + AgoraManager.getInstance().targetId;
        intent.putExtra("url", url);
        intent.setClass(mContext, CommonWebViewActivity.class);
        mContext.startActivity(intent);
    };
    private View.OnClickListener mIvAddListener = v -> {
        // Built lazily on the first tap and reused afterwards.
        if (mMoreFunctionDialog == null) {
            mMoreFunctionDialog = new PhotoChooseDialog(mContext);
        }
        mMoreFunctionDialog.show();
    };
    private TextView.OnEditorActionListener mEtContentListener = (v, actionId, event) -> {
        // The send action or an Enter key event sends. Returning false leaves the editor's
        // default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            //把聊天消息发送到远端
            String msgContent = mEtContent.getText().toString();
            // Blank input sends nothing and leaves the field as it is; otherwise the field is
            // cleared and the keyboard hidden after sending.
            if (!DateUtils.isBlank(msgContent)) {
                sendMessage(msgContent);
                mEtContent.setText("");
                mImm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);
            }
        }
        return false;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity from BaseFragment serves as the context for everything in this
        // fragment.
        mContext = mActivity;
        mEngine = AgoraManager.getInstance();
        mRootView = inflater.inflate(R.layout.dialog_chat, null);
        mTvTitle = mRootView.findViewById(R.id.tv_top_bar_title);
        mLayoutLeft = mRootView.findViewById(R.id.layout_left);
        mLayoutRight = mRootView.findViewById(R.id.layout_right);
        mIvOnCall = mRootView.findViewById(R.id.iv_call);
        mIvUnRecallable = mRootView.findViewById(R.id.iv_unrecallable);
        mIvRecallable = mRootView.findViewById(R.id.iv_recallable);
        mIvRecallable.setOnClickListener(mReCallListener);


        //关闭按钮
        mLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        //服务人员信息
        mLayoutRight.setOnClickListener(mRightClickListener);
        // This goes through the ChatActivity held by AgoraManager, not through mActivity as the
        // recall and finish paths do.
        mIvOnCall.setOnClickListener(v -> {
            mEngine.chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_SHOW_CALL_PAGE);
        });
        // A Handler built without a Looper binds to the thread running onCreateView, the main
        // thread, so getMessage and sendCallInvite run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CODE_NEW_MESSAGE) {
                    String json = (String) msg.obj;

                    getMessage(json);
                } else if (msg.what == FLASH_PEER_USER_STATUS) {
                    mEngine.sendCallInvite();
                }
            }
        };


        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLvChat = mRootView.findViewById(R.id.lv_chat);
        mEtContent = mRootView.findViewById(R.id.et_content);
        mIvAdd = mRootView.findViewById(R.id.iv_add);
        mEtContent.setOnEditorActionListener(mEtContentListener);
        mIvAdd.setOnClickListener(mIvAddListener);
        mChatBeanList = new ArrayList<>();
        mAdapter = new ChatRecordAdapter(mContext, mChatBeanList);
        mLvChat.setAdapter(mAdapter);
        //获取存储下来的消息列表
        ArrayList<String> stringList = (ArrayList<String>) SharedPrefs.getObject(mContext, mEngine.getTargetChannel());
        if (stringList != null) {
            Gson gson = new Gson();
            for (int i = 0; i < stringList.size(); i++) {
                mChatBeanList.add(gson.fromJson(stringList.get(i), ChatBean.class));
            }
            updateUIStatus();
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers onShow, so the status query and the unsaved-message fetch repeat
        // on each return to this screen.
        onShow();
    }

    public void updateBtnStatus( ) {
        // Removing the listener ignores taps, and the delayed post restores it 2000 ms later on
        // the calling thread's looper.
        mIvRecallable.setOnClickListener(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvRecallable.setOnClickListener(mReCallListener);
            }
        },2000);
    }
    /**
     * 当 chat 界面展示时
     */
    public void onShow() {
        // After the status query, a one-second delay passes before fetching messages newer than
        // the last entry's id, which is parsed as a long. An empty list fetches from 0, and a last
        // id of "1500" fetches after 1500.
        mEngine.queryTargetStatus();
        //获取聊天列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long messageId = 0;
                if (mChatBeanList != null && mChatBeanList.size() > 0) {
                    String id = mChatBeanList.get(mChatBeanList.size() - 1).getId();
                    messageId = Long.valueOf(id);
                }
                getUnSaveMessageList(messageId);
            }
        }, 1000);

    }

    private void showConfirmDialog() {
        // The dialog and its text are built only on the first call; the tip reflects the mode at
        // that moment and is empty in single-chat mode.
        if (mConfirmDialog == null) {
            String tips = "";
            int mode = mEngine.chatActivity.getMode();
            if (mode != ChatActivity.MODE_SINGLE_CHAT) {
                tips = "确定结束本次诊疗后将无法重新发起";
            }
            mConfirmDialog = new ConfirmDialog(mContext,
                    "确定结束?",
                    tips,
                    "确定结束",
                    "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endChat(v);
                        }
                    });
        }
        mConfirmDialog.show();
    }
    private void endChat(View v){
        // When AgoraManager holds a ChatActivity, the call fragment's interrupt listener is run
        // with the same view before the finish request is sent.
        if(mEngine.chatActivity != null){
            mEngine.chatActivity.getCallFragmentInstance().mInterruptOnClickListener.onClick(v);
        }
        ((ChatActivity) mActivity).getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CHAT_PAGE);

    }
    public void setTopTitle(String title) {
        // Blank titles are ignored and the current title stays.
        if (!DateUtils.isBlank(title)) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 是否显示呼叫按钮
     *
     * @param show
     */
    public void showCallBtn(boolean show) {
        mIvOnCall.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showReCallBtn(boolean show) {
        // After one second exactly one of the two recall icons is visible: the clickable one when
        // show is true, the disabled one otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvRecallable.setVisibility(show ? View.VISIBLE : View.GONE);
                mIvUnRecallable.setVisibility(!show ? View.VISIBLE : View.GONE);
            }
        },1000);
    }

    /**
     * 拍照
     */
    public Uri imageUri;
    /**
     * Both are set by tackPhoto just before the camera is launched and describe the most recent
     * capture.
     */
    public String imagePaths;

    public void goToTackPhoto() {
        String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The camera opens only when both permissions are already granted; otherwise they are
        // requested with code 4 and nothing is captured on this call.
        if (PermissionUtils.hasPermissions(mContext, permission)){
            tackPhoto();
        } else {
            PermissionUtils.requestPermissionsWithRationale(mContext, "需要摄像头和存储卡写入权限", 4, permission);
        }


    }

    public void tackPhoto() {
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each photo gets a millisecond timestamp name under zenvetia/temp on external storage.
        imagePaths = Environment.getExternalStorageDirectory().getPath()
                + "/" + "zenvetia/temp/"
                + System.currentTimeMillis() + ".jpg";
        // 确保文件夹路径存在
        File tmpFile = new File(imagePaths);
        // A missing file gets its parent folders created; a file already at that path is deleted
        // so the camera writes a fresh one.
        if (!tmpFile.exists()) {
            File parent = tmpFile.getParentFile();
            parent.mkdirs();
        } else if (tmpFile.exists()) {
            tmpFile.delete();
        }
        //若为 Android 7.0 以下版本直接使用 Uri.fromFile(File file) 获取图片Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", tmpFile);
        } else {
            imageUri = Uri.fromFile(tmpFile);
        }

        // The read grant lets the camera app open the content URI it is given as output.
        intentCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Launched from the activity with request code 1001, so the result goes to the activity
        // rather than to this fragment.
        mActivity.startActivityForResult(intentCapture, 1001);
    }

    /**
     * @param fileName 图片路径
     */
    public void displayPic(String fileName, String messageId) {
        // messageId serves as both id and time; type "1" marks an own message, messageType "2" is
        // the value sendPic also uses, and localMsg marks content as a local file path.
        ChatBean chatBean = new ChatBean();
        chatBean.setId(messageId);
        chatBean.setTime(messageId);
        chatBean.setType("1");
        chatBean.setMessageType("2");
        chatBean.setContent(fileName);
        chatBean.setLocalMsg(true);
        mChatBeanList.add(chatBean);
        updateUIStatus();
    }

    public void uploadPic(String fileName, String messageId) {
        ImageUploadParam imageUploadParam = new ImageUploadParam();
        imageUploadParam.setMessageId(messageId);
        imageUploadParam.setFilePath(fileName);
        // updatePic later matches the upload result to this placeholder by the same messageId.
        ImageUploadIntentService.startUpload(mContext, imageUploadParam);

    }

    public void updatePic(ImageUploadResult imageUploadResult) {
        //更新图片上传状态
        int status = imageUploadResult.getStatus();
        // Status 0 means success: each entry with the matching id takes the object key as content,
        // has both flags cleared, stores the image info JSON as remark, and is sent. Any other
        // status marks matching entries as failed and shows one toast.
        if (status == 0) { //图片上传成功,将图片发送到对方
            for (int i = 0; i < mChatBeanList.size(); i++) {
                ChatBean chatBean = mChatBeanList.get(i);
                if (imageUploadResult.getMessageId().equals(chatBean.getId())) {
                    chatBean.setContent(imageUploadResult.getObjectKey());
                    chatBean.setLocalMsg(false);
                    chatBean.setSendError(false);
                    String remark = new Gson().toJson(imageUploadResult.getImgInfo());
                    chatBean.setRemark(remark);
                    sendPic(chatBean);
                    updateUIStatus();
                }
            }
        } else { //图片上传失败,更新UI
            for (int i = 0; i < mChatBeanList.size(); i++) {
                ChatBean chatBean = mChatBeanList.get(i);
                if (imageUploadResult.getMessageId().equals(chatBean.getId())) {
                    chatBean.setSendError(true);
                    updateUIStatus();
                }
            }
            Toast.makeText(mContext, "图片发送失败", Toast.LENGTH_SHORT).show();
        }

    }

    //发送图片消息
    private void sendPic(ChatBean chatBean) {
        // The id, parsed as a long, is used as both message id and time, with messageType 2 and
        // the uploaded key as content; the remark travels as extra.
        MessageBean messageBean = new MessageBean(
                AgoraManager.getInstance().targetId,
                AppContext.doctorInfo.getId(),
                1,
                Long.valueOf(chatBean.getId()),
                2,
                chatBean.getContent(),
                Long.valueOf(chatBean.getId()));
        messageBean.setExtra(chatBean.getRemark());
        String messageJson = new Gson().toJson(messageBean);
        AgoraManager.getInstance().sendMessage(messageJson, chatBean.getId());
        // An image entry enters the local store only here, after its upload succeeded, with the
        // uploaded key rather than the file path.
        StringListStore.appendToStringList(mContext, AgoraManager.getInstance().targetChannel, new Gson().toJson(chatBean));
    }

    /**
     * 聊天消息发送
     */
    public void sendMessage(String content) {
        // The current time in milliseconds is both the message id and its time, so two sends
        // within one millisecond share an id.
        Long messageId = System.currentTimeMillis();
        MessageBean messageBean = new MessageBean(
                mEngine.targetId,
                AppContext.doctorInfo.getId(),
                1,
                messageId,
                1,
                content,
                messageId);
        String messageJson = new Gson().toJson(messageBean);
        AgoraManager.getInstance().sendMessage(messageJson, String.valueOf(messageId));
        ChatBean chatBean = new ChatBean();
        chatBean.setId(String.valueOf(messageId));
        chatBean.setTime(String.valueOf(messageId));
        chatBean.setType("1");
        chatBean.setMessageType("1");
        chatBean.setContent(content);
        // The entry is added after the send call returns, with type "1" marking it as the doctor's
        // own message.
        mChatBeanList.add(chatBean);
        updateUIStatus();
        //本地存放的消息列表 用于恢复界面
        StringListStore.appendToStringList(mContext, AgoraManager.getInstance().targetChannel, new Gson().toJson(chatBean));
    }

    /**
     * 处理收到的消息并显示在屏幕上
     */
    private void getMessage(String msg) {
        // Incoming entries get type "2"; any parse or field error is logged and the message is
        // dropped without changing the list.
        try {
            MessageBean messageBean = new Gson().fromJson(msg, MessageBean.class);
            ChatBean chatBean = new ChatBean();
            chatBean.setType("2");
            chatBean.setId(String.valueOf(messageBean.getMessageId()));
            chatBean.setTime(String.valueOf(messageBean.getMessageId()));
            chatBean.setMessageType(String.valueOf(messageBean.getMessageType()));
            chatBean.setContent((messageBean.getContent()));
            mChatBeanList.add(chatBean);
            updateUIStatus();
            // Received messages are stored under signalCallback.channelName, while sent ones use
            // targetChannel.
            StringListStore.appendToStringList(mContext, AgoraManager.getInstance().signalCallback.channelName, new Gson().toJson(chatBean));
        } catch (Exception e) {
            Log.i("vito", "数据解析异常");
        }
    }

    private void updateUIStatus() {
        // The refresh always runs on the UI thread, whichever thread calls it; mHandler must
        // already exist, so this only works after onCreateView.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                //让listView拉到底部
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLvChat.setSelection(mLvChat.getCount() - 1);
                    }
                }, 500);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //保存消息列表
        if (!mHasSaveMsg) {
            // Whether AgoraManager's speaker is on is passed as the sameChannel flag of the save
            // request.
            if (mEngine.speakerOn) {
                saveMessage(true);
            } else {
                saveMessage(false);
            }
        }
    }

    public void saveMessage(boolean sameChannel) {

        // Set before the request is made, so a failed upload is not retried by onDestroy.
        mHasSaveMsg = true;

        // The id of the last saved entry tells the server where the new batch starts, 0 when none
        // is saved; with index 7 it is entry 7's id.
        long messageId = mLastMessageIndex == -1 ? 0 : Long.valueOf(mChatBeanList.get(mLastMessageIndex).getId());

        List<MessageBean> messageBeans = new ArrayList<>();
        for (int i = mLastMessageIndex + 1; i < mChatBeanList.size(); i++) {
            ChatBean chatBean = mChatBeanList.get(i);
            // The stored strings are parsed back to numbers; every entry after the saved index is
            // included, sent and received alike.
            MessageBean messageBean = new MessageBean(
                    mEngine.targetId,
                    AppContext.doctorInfo.getId(),
                    Integer.valueOf(chatBean.getType()),
                    Long.valueOf(chatBean.getId()),
                    Integer.valueOf(chatBean.getMessageType()),
                    chatBean.getContent(),
                    Long.valueOf(chatBean.getTime()));
            messageBeans.add(messageBean);
        }

        SaveMessageBean saveMessageBean = new SaveMessageBean(
                messageId,
                mEngine.targetId,
                AppContext.doctorInfo.getId(),
                sameChannel,
                messageBeans);

        // Success and failure are only logged; the list and flags stay unchanged either way.
        ChatMessageApi.saveChatMessage(saveMessageBean, new ResponseHandler(mContext) {
            @Override
            public void onSuccess(String response) {
                Log.i("vito", "上传成功");
            }

            @Override
            public void onError(VolleyError error) {
                Log.i("vito", "上传失败");
            }
        });
    }

    //获取未保存的消息列表 初始化聊天UI
    public void getUnSaveMessageList(long messageId) {
        // Each returned item becomes a ChatBean whose sender value is used as its type, and is
        // appended both to the list and to the local store. Whether parsing succeeds, throws, or
        // the request fails, mLastMessageIndex ends at the current last entry, so everything now
        // in the list counts as saved.
        ChatMessageApi.fetchChatMessages(mEngine.targetId, AppContext.doctorInfo.getId(), messageId, new ResponseHandler(mContext) {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("vito", "111" + response);
                    GetUnSaveMessageListBean getUnSaveMessageListBean = new Gson().fromJson(response, GetUnSaveMessageListBean.class);
                    List<GetUnSaveMessageListBean.DataBean> dataBeans = getUnSaveMessageListBean.getData();
                    for (int i = 0; i < dataBeans.size(); i++) {
                        GetUnSaveMessageListBean.DataBean dataBean = dataBeans.get(i);
                        ChatBean chatBean = new ChatBean();
                        chatBean.setId(String.valueOf(dataBean.getMessageId()));
                        chatBean.setTime(String.valueOf(dataBean.getTime()));
                        chatBean.setType(String.valueOf(dataBean.getSender()));
                        chatBean.setMessageType(String.valueOf(dataBean.getMessageType()));
                        chatBean.setContent(dataBean.getContent());
                        mChatBeanList.add(chatBean);
                        //存本地
                        StringListStore.appendToStringList(mContext, AgoraManager.getInstance().targetChannel, new Gson().toJson(chatBean));
                    }
                    updateUIStatus();
                    mLastMessageIndex = mChatBeanList.size() - 1;
                } catch (Exception e) {
                    mLastMessageIndex = mChatBeanList.size() - 1;
                }

            }

            @Override
            public void onError(VolleyError error) {

                mLastMessageIndex = mChatBeanList.size() - 1;
            }
        });
    }

    /**
     * 设置状态栏透明
     */
    public void setTranslucentStatus(boolean on) {
        // Only on API 19 and above; the translucent status bit is set with OR or cleared with
        // AND-NOT, leaving the window's other flags unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = mActivity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }


}

/*
 * Drives doctor-side calls over Agora. login fetches appId, signalToken and uid from the server,
 * creates the signaling instance, logs in, and builds a Handler that turns message codes into
 * actions. Codes 1000 and 1005 record the call target and query its online state, 1003 sends an
 * offline notice, and 1004 fetches a media key. That key launches ChatActivity, creates the
 * RtcEngine and, after a delay, joins the channel and invites the peer over signaling. Shared
 * state is the static signal and channel status, the released flag and the target fields, which
 * destroy resets. The Controller from getCallListener lets the call page mute, toggle video and
 * speaker, or hang up.
 */
package com.zenvetia.doctor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.bean.AgoraInfo;
import com.zenvetia.doctor.bean.StringResponseData;
import com.zenvetia.doctor.request.AgoraApi;
import com.zenvetia.doctor.request.CallMessageApi;
import com.zenvetia.doctor.request.ErrorReportApi;
import com.zenvetia.doctor.base.Controller;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.fragment.chat.CallFragment;
import com.zenvetia.doctor.utils.ExtraStringCodec;

import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class AgoraManager {

    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static AgoraManager instance = new AgoraManager();

    private AgoraManager() {
    }

    //单例
    public static AgoraManager getInstance() {
        return instance;
    }

    /**
     * Built once, in the success path of initSignal, and set to null by destroy, so getHandler
     * returns null before login succeeds and after destroy.
     */
    private Handler handler;

    //媒体通道状态
    public static AgoraStatusEnum channelStatus = AgoraStatusEnum.OFF_LINE;

    //信令系统状态
    public static AgoraStatusEnum signalStatus = AgoraStatusEnum.OFF_LINE;

    //音频mute状态
    public boolean audioMuted = false;

    //信令系统实例
    private AgoraAPIOnlySignal signalApi;

    //声网rtc引擎
    public RtcEngine rtcEngine;

    private String signalToken;//信令登录token

    private String appId;//声网分配的appId

    //是否在释放声网资源
    public static boolean released = false;

    //上下文环境
    private Context context;

    //当前通话目标信息
    public String targetChannel;

    public String targetName;

    public String targetEndTime;

    public String targetOrderId;

    public int targetId;

    //扬声器设置
    public boolean speakerOn = false;

    //离线时是否显示
    public boolean showOfflineToast = false;

    /**
     * videoCall is true only when the call began from message 1005. videoEnabled tracks local
     * video, remoteVideoEnabled tracks the peer, and isVideoOn ORs the two.
     */
    public boolean videoCall = false;

    public boolean videoEnabled = false;

    public boolean remoteVideoEnabled = false;

    public ChatActivity chatActivity;

    public AgoraSignalCallback signalCallback;

    public SurfaceView localView;

    public SurfaceView remoteView;

    //初始化引擎，获取appid
    public void login(Context context, boolean isRelogin) {
        // The stored context serves every later request, the engine and the renderer views;
        // joinChannelAndInvite casts it to Activity, so login needs an Activity before a call
        // starts.
        this.context = context;

        if (signalStatus == AgoraStatusEnum.ON_LINE) {//如果已经登录信令
            Log.i("xzAgoraEngine", "您已经信令在线，无需再登录");
        } else {//信令不在线，登录一遍
            // With isRelogin, the old signal instance and engine are torn down first, so
            // initSignal rebuilds them from the freshly fetched appId.
            if (isRelogin) {
                //析构声网引擎
                destroy();
            }
            initSignal();
        }

    }

    public void initSignal() {

        released = false;

        AgoraApi.fetchAgoraInfo(AppContext.userName, new ResponseHandler(context) {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                AgoraInfo result = gson.fromJson(data, AgoraInfo.class);
                // appId, signalToken and uid are read by key from the response data; uid must
                // parse as an integer or Integer.valueOf throws.
                appId = result.getData().get("appId");

                //获取signal配置
                if (signalApi == null) {
                    // The signal instance is created only when absent; destroy nulls it, so a
                    // relogin creates it again with the new appId.
                    signalApi = AgoraAPIOnlySignal.getInstance(context, appId);
                }
                signalToken = result.getData().get("signalToken");

                AppContext.uid =  Integer.valueOf(result.getData().get("uid"));
                //信令登录
                loginSignal();
                Log.i("xzAgoraEngine","appId:"+appId+" userName:"+AppContext.userName);

                signalCallback = new AgoraSignalCallback();
                signalApi.callbackSet(signalCallback);
                //初始化消息处理
                if (handler == null) {
                    // A Handler built without a Looper binds to the looper of the thread running
                    // onSuccess.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            //1000 语音呼叫，1005 视频呼叫
                            if (msg.what == 1000 || msg.what == 1005) {
                                // When signaling is offline, no target is recorded: the user sees
                                // a toast and the app broadcasts action.agora_login_fail.
                                if (signalStatus == AgoraStatusEnum.OFF_LINE) {
                                    Toast.makeText(context, "信令离线，请重新登录信令", Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent();
                                    i.setAction("action.agora_login_fail");
                                    AppContext.getInstance().sendBroadcast(i);
                                } else {
                                    targetName = msg.getData().getString("targetName");
                                    targetChannel = msg.getData().getString("targetChannel");
                                    // The order id arrives as an int and is stored as text; if the
                                    // key is missing, Bundle.getInt yields 0, which is stored as
                                    // "0".
                                    targetOrderId = String.valueOf(msg.getData().getInt("targetOrderId"));
                                    targetId = msg.getData().getInt("targetId");
                                    targetEndTime = msg.getData().getString("targetEndTime");
                                    AppContext.targetHeadImage = msg.getData().getString("targetHeadImage");
                                    videoCall = msg.what == 1005;
                                    // The online check is asynchronous, so the call only moves on
                                    // when a later message, such as 1003 or 1004, reaches this
                                    // handler.
                                    checkUserOnline(targetChannel,context);
                                }
                            } else if (msg.what == 1001) {
                                // Code 1001 refreshes only the name and channel, keeping the
                                // earlier order id, target id, end time and video flag.
                                targetName = msg.getData().getString("targetName");
                                targetChannel = msg.getData().getString("targetChannel");
                                checkUserOnline(targetChannel,context);
                            } else if (msg.what == 1002) {
                                // Asks the call page to close; chatActivity must already have been
                                // set through setChatActivity.
                                chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CALL_PAGE);
                            } else if (msg.what == 1003) {//对方不在线
                                // The offline notice goes to targetId on every 1003 reply, while
                                // the toast depends on showOfflineToast.
                                CallMessageApi.sendCallMessageToPatient(targetId);

                                if (showOfflineToast) {
                                    Toast.makeText(AppManager.getInstance().currentActivity(), "患者不在线，已发送短信通知", Toast.LENGTH_SHORT).show();
                                    showOfflineToast = false;
                                }
                            } else if (msg.what == 1004) {
                                // For 1004, msg.obj must be the channel name as a String; the key
                                // fetch then leads into startCall.
                                fetchMediaKey((String) msg.obj,context);
                                showOfflineToast = false;
                            }
                        }
                    };
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure neither the handler nor the callback is set up and no signaling login
                // is attempted; the error is shown, logged and reported.
                Toast.makeText(AgoraManager.this.getContext(), "通信系统登录失败，如要做远程诊疗，请重新打开APP", Toast.LENGTH_SHORT).show();
                String errorMessage = "通信系统登录失败:" + (error.getMessage() == null ? error.toString() : error.getMessage());
                Log.i("xzAgoraEngine", errorMessage);
                ErrorReportApi.reportError(errorMessage);
            }
        });
    }

    public void setChatActivity(ChatActivity chatActivity){
        // A null argument is ignored, so the previously registered activity stays.
        if (chatActivity != null) {
            this.chatActivity = chatActivity;
        }
    }

    //初始化RTC
    public void initEngine() {
        // The engine is created once; if creation fails, rtcEngine stays null, and the delayed
        // task in startCall checks for that.
        if (rtcEngine == null) {
            try{
                rtcEngine = RtcEngine.create(context,appId, new RtcEventHandler());
                rtcEngine.setEnableSpeakerphone(false);
            }catch (Exception e){
                Log.e("xzAgoraEngine","初始化声网失败",e);
                Toast.makeText(context,"通信初始化失败",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void reconnect(boolean destroy) {
        // reconnect(false) keeps the current signal instance and engine and only fetches the login
        // data again.
        if (destroy) {
            destroy();//释放通信系统
        }
        initSignal();//重新初始化
    }

    //信令系统登录
    public void loginSignal() {
        // signalToken is null until initSignal succeeds, so an earlier call only logs.
        if (signalToken == null) {
            Log.i("xzAgoraEngine", "signalToken is null!!");
        } else {
            signalApi.login2(appId, AppContext.userName, this.signalToken, 0, "", 15, 3);
        }
    }

    //信令发送消息
    public void sendMessage(String message, String messageId) {
        // If signaling is offline, a login is attempted, but the message is still sent on the
        // current instance without waiting.
        if (signalStatus == AgoraStatusEnum.OFF_LINE) {
            Log.i("xzAgoraEngine", "<<<重新登录信令系统");
            loginSignal();
        }
        // The message always goes to targetChannel.
        signalApi.messageInstantSend(targetChannel, 0, message, messageId);
    }

    //析构声网的rtc和信令signal
    public void destroy() {
        released = true;
        Log.i("xzAgoraEngine", "AgoraEngine destroy");
        //析构signal
        if (signalApi != null) {
            // Logout is attempted only after a successful signaling login, and leaveChannel only
            // while a media call is active.
            if (signalStatus == AgoraStatusEnum.ON_LINE) {//如果已成功注册
                signalApi.logout();
            }
            signalApi = null;
        }

        //析构rtc
        if (rtcEngine != null) {
            if (channelStatus ==AgoraStatusEnum.ON_LINE) {// 如果音频通话已经开始，并且尚未挂断
                rtcEngine.leaveChannel();
            }

            RtcEngine.destroy();
            rtcEngine = null;
        }
        // Both statuses are forced to OFF_LINE whatever the SDK last reported.
        signalStatus = AgoraStatusEnum.OFF_LINE;
        channelStatus = AgoraStatusEnum.OFF_LINE;

        targetChannel = null;
        targetName = null;
        targetOrderId = null;
        // Dropping the handler makes the next successful initSignal build a fresh one bound to the
        // new session.
        handler = null;
    }

    //查询用户是否在线
    public void checkUserOnline(String account,Context context) {
        if (signalStatus == AgoraStatusEnum.OFF_LINE) {
            reconnect(false);
        }
        // Arms the offline toast for the 1003 reply to this query.
        this.showOfflineToast = true;
        signalApi.queryUserStatus(account);
    }

    //发起呼叫，获取媒体通道key
    public void fetchMediaKey(final String channelName,final Context context){
        // On success the returned data is the media key passed to startCall; on error the call is
        // not started and the failure is only logged and reported.
        AgoraApi.fetchAgoraMediaChannelKey(channelName, new ResponseHandler(context) {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                StringResponseData result = gson.fromJson(data, StringResponseData.class);
                String mediaKey = result.getData();
                startCall(channelName, AppContext.targetHeadImage, mediaKey);
            }

            @Override
            public void onError(VolleyError error) {
                String errorMessage = "获取媒体key失败， 请重试:" + (error.getMessage() == null ? error.toString() : error.getMessage());
                Log.i("xzAgoraEngine", errorMessage);
                ErrorReportApi.reportError(errorMessage);
            }
        });
    }

    public void startCall(final String channelName,String targetHeadImage,final String mediaKey){
        // The call page shows the current target name and end time, with the head image passed in
        // by the caller.
        ChatLauncher.startChat(context,targetName,targetHeadImage,ChatActivity.MODE_ALL, targetEndTime);

        //初始化引擎
        initEngine();

        // Joining waits 1000 ms after ChatActivity is launched. The join uses both chatActivity
        // and rtcEngine; without an engine (initEngine told the user) the call page closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine == null) {
                    chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CALL_PAGE);
                    return;
                }
                joinChannelAndInvite(channelName, mediaKey);
            }
        },1000);
    }

    //加入RTC通道，并通知对方加入
    private void joinChannelAndInvite(final String channelName, final String mediaKey){
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //视频编码配置
                videoEnabled = videoCall;
                // Video is enabled even for voice calls; voice mode comes from muting the streams
                // below, so setVideoEnabled can switch to video later in the same call.
                rtcEngine.enableVideo();
                rtcEngine.setVideoProfile(30, false);
                localView = RtcEngine.CreateRendererView(context);
                remoteView = RtcEngine.CreateRendererView(context);
                // The local view is drawn as a media overlay, so it stays visible above the other
                // renderer surface.
                localView.setZOrderMediaOverlay(true);
                // The local canvas and the joinChannel call both use the uid fetched in
                // initSignal.
                rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, AppContext.uid));

                // The local preview starts in the call page's large video slot.
                chatActivity.getCallFragmentInstance().setBigVideoView(localView);

                if(videoCall) {//开启视频
                    rtcEngine.muteLocalVideoStream(false);
                    rtcEngine.muteAllRemoteVideoStreams(false);
                }else {//关闭视频
                    rtcEngine.muteLocalVideoStream(true);
                    rtcEngine.muteAllRemoteVideoStreams(true);
                }
                // The speaker is off at each call start, whatever speakerOn holds.
                rtcEngine.setEnableSpeakerphone(false);
                //加入媒体通道
                rtcEngine.joinChannel(mediaKey, channelName, "", AppContext.uid);

                // callType "2" marks video and "1" voice; for a voice call by doctor id 42 the
                // extra is {"doctorId":"42", "timeout":30,
                // "_require_peer_online":1,"callType":"1"}.
                String callType = videoCall?"\"callType\":\"2\"":"\"callType\":\"1\"";
                String extraJson = "{\"doctorId\":\"" + AppContext.doctorInfo.getId() +"\", \"timeout\":30, \"_require_peer_online\":1,"+callType+"}";
                //声网系统中邀请对方
                signalApi.channelInviteUser2(channelName, targetChannel, extraJson);
            }
        });

    }

    public void disableLastmile() {
        // rtcEngine must already exist.
        rtcEngine.disableLastmileTest();
    }

    public void cancelCall() {
        endChannel();
    }

    public void endChannel(){
        // Runs off the calling thread. The invite is ended with targetChannel as both channel and
        // account, the channel is left only if an engine exists, and channelStatus is not changed
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                signalApi.channelInviteEnd(targetChannel, targetChannel,0);
                if (rtcEngine != null) {
                    rtcEngine.leaveChannel();
                }
            }
        }).start();
    }

    public Controller getCallListener(){
        return callListener;
    }

    public AgoraAPIOnlySignal getSignalApi() {
        return signalApi;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler(){
        return handler;
    }

    public String getTargetChannel(){
        return targetChannel;
    }

    public boolean isVideoOn(){
        // For example, local video off and remote video on still yields true.
        return (videoEnabled||remoteVideoEnabled);
    }

    /**
     * Used by the call page. start does nothing; stop and reset both end the invite and leave the
     * channel through endChannel, then close the call page if one is registered.
     */
    private Controller callListener = new Controller() {
        @Override
        public void start() {

        }

        @Override
        public void stop() {
            cancelCall();
            if (chatActivity != null) {
                chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CALL_PAGE);
            }
        }

        @Override
        public void reset() {
            endChannel();

            if (chatActivity != null) {
                chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CALL_PAGE);
            }
        }

        @Override
        public void setAudioMuted(boolean muted) {

            // The engine must exist, which holds only after initEngine succeeded.
            rtcEngine.muteLocalAudioStream(muted);
        }

        @Override
        public void setVideoEnabled(boolean enabled) {
            // Muting follows the inverse of enabled. When enabled, the local view is made visible
            // and put on top; when disabled, it is removed from layout with GONE.
            rtcEngine.muteLocalVideoStream(!enabled);
            localView.setZOrderOnTop(enabled);
            localView.setVisibility(enabled?View.VISIBLE:View.GONE);
            videoEnabled = enabled;
            chatActivity.getCallFragmentInstance().refreshVideoIcon();
            // TYPE_VOICE is sent when both sides have video off, TYPE_VIDEO when either side has it on.
            if(!videoEnabled&&!remoteVideoEnabled){
                chatActivity.getCallFragmentInstance().modifyCallState(CallFragment.TYPE_VOICE);
            }else{
                chatActivity.getCallFragmentInstance().modifyCallState(CallFragment.TYPE_VIDEO);
                // RtcEventHandler.onVideoOn runs only when at least one side has video on.
                RtcEventHandler.onVideoOn();
            }
        }

        @Override
        public void setSpeakerOn(boolean on) {
            rtcEngine.setEnableSpeakerphone(on);
        }
    };

    public void queryTargetStatus() {
        // With the flag cleared, an offline reply to this query shows no toast, but the 1003
        // branch still sends the offline notice.
        showOfflineToast = false;
        signalApi.queryUserStatus(targetChannel);
    }

    public void sendCallInvite(){
        // The current time in milliseconds serves as the message id.
        String messageId = String.valueOf(System.currentTimeMillis());
        // Code "1000" and the doctor id are encoded together by ExtraStringCodec and sent to
        // targetChannel.
        String rtmInfo = ExtraStringCodec.encode("1000", String.valueOf(AppContext.doctorInfo.getId()));
        sendMessage(rtmInfo,messageId);
    }

    public void sendCallHangup(){
        String messageId = String.valueOf(System.currentTimeMillis());
        // Same as sendCallInvite but with code "1001".
        String rtmInfo = ExtraStringCodec.encode("1001", String.valueOf(AppContext.doctorInfo.getId()));
        sendMessage(rtmInfo,messageId);
    }
}

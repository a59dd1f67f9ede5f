/*
 * Receives the Agora signaling SDK's callbacks and turns them into app actions. Login changes
 * update AgoraManager.signalStatus and go out as broadcasts, and incoming text goes to the chat
 * fragment's handler. Call-invite events drive the call page and the server call records. The
 * fields invited, callStarted and recordId track one outgoing call: the delivery and accept
 * callbacks set them, the refuse, fail and end callbacks all route into onCallEnded, and
 * onCallEnded reports to the server and then resets all three for the next call.
 */
package com.zenvetia.doctor.app;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zenvetia.doctor.base.ResponseHandler;
import com.zenvetia.doctor.bean.StringResponseData;
import com.zenvetia.doctor.request.AgoraApi;
import com.zenvetia.doctor.request.DiagnosisApi;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.fragment.chat.CallFragment;
import com.zenvetia.doctor.ui.fragment.chat.ChatFragment;
import com.zenvetia.doctor.utils.ExtraStringCodec;

import io.agora.AgoraAPI;

/**
 * 信令系统回调: 登录状态广播, 患者在线查询结果, 即时消息和通话邀请的结果
 */
public class AgoraSignalCallback extends AgoraAPI.CallBack {

    //最近一条消息的发送方账号
    public String channelName;

    //对方接听后服务端返回的通话记录id
    private String recordId;

    //通话邀请是否已送达对方
    private boolean invited = false;

    //通话是否已接通
    private boolean callStarted = false;

    @Override
    public void onLoginSuccess(int uid, int fd) {
        // Set before the broadcast, so a receiver that reads AgoraManager.signalStatus already
        // sees ON_LINE.
        AgoraManager.signalStatus = AgoraStatusEnum.ON_LINE;
        sendBroadcast("action.agora_login_success");
    }

    @Override
    public void onLoginFailed(int ecode) {
        sendBroadcast("action.agora_login_fail");
    }

    @Override
    public void onLogout(int ecode) {
        AgoraManager.signalStatus = AgoraStatusEnum.OFF_LINE;
        sendBroadcast("action.agora_logout");
    }

    @Override
    public void onQueryUserStatusResult(String name, String status) {
        AgoraManager manager = AgoraManager.getInstance();
        Handler handler = manager.getHandler();
        // Any status other than the string "1", including null, counts as offline and sends
        // message 1003 to the manager's handler. When the peer is online, message 1004 is sent
        // only if manager.showOfflineToast is set, and it carries the current time in milliseconds
        // as a string.
        if (!"1".equals(status)) {//对方不在线
            handler.sendEmptyMessage(1003);
        } else if (manager.showOfflineToast) {//呼叫时对方在线, 用新的媒体通道发起通话
            handler.obtainMessage(1004, String.valueOf(System.currentTimeMillis())).sendToTarget();
        }
    }

    @Override
    public void onMessageInstantReceive(String account, int uid, String msg) {
        // Overwritten before the check below, so channelName holds the latest sender even when
        // that message is a call signal.
        channelName = account;
        // 1000 邀请, 1001 挂断: 呼叫信令不是聊天内容
        if (ExtraStringCodec.decode(msg) != null) {
            // A message that ExtraStringCodec.decode accepts is only logged and never reaches the
            // chat screen.
            Log.i("xzAgoraEngine", "收到呼叫信令:" + msg);
            return;
        }
        ChatActivity chatActivity = AgoraManager.getInstance().chatActivity;
        // With no chat screen open, the text message is dropped here; nothing queues it.
        if (chatActivity != null) {
            chatActivity.getChatFragmentInstance().mHandler.obtainMessage(ChatFragment.CODE_NEW_MESSAGE, msg).sendToTarget();
        }
    }

    @Override
    public void onInviteReceivedByPeer(String channelID, String account, int uid) {
        // onCallEnded reports to the server only when this is set, so an invite that was never
        // delivered causes no server update.
        invited = true;
    }

    @Override
    public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        AgoraManager manager = AgoraManager.getInstance();
        callStarted = true;
        // Asks the server to create a call record. The id arrives later in the Volley callback and
        // is stored in recordId, so an end that comes before the response finds recordId null and
        // skips endCall.
        AgoraApi.initCall(channelID, AppContext.doctorInfo.getId(), manager.targetId, manager.targetOrderId,
                new ResponseHandler(AppContext.getInstance()) {
                    @Override
                    public void onSuccess(String response) {
                        recordId = new Gson().fromJson(response, StringResponseData.class).getData();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.i("xzAgoraEngine", "初始化通话记录失败");
                    }
                });
        // The call page switches to its video or voice accepted state according to
        // manager.videoCall.
        CallFragment callFragment = manager.chatActivity.getCallFragmentInstance();
        if (manager.videoCall) {
            callFragment.peerAcceptedVideoCall();
        } else {
            callFragment.peerAccepted();
        }
    }

    @Override
    public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        // Refusal, failure and end by the peer all pass true, because the peer side ended the call
        // and the page must be closed here.
        onCallEnded(true);
    }

    @Override
    public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        onCallEnded(true);
    }

    @Override
    public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        onCallEnded(true);
    }

    @Override
    public void onInviteEndByMyself(String channelID, String account, int uid) {
        // 本方挂断或拒绝时通话页已由 Controller 关闭
        onCallEnded(false);
    }

    /**
     * 通话结束: 对方结束时离开媒体通道, 关闭通话页回到聊天; 发出过通话邀请时通知服务端结束通话记录和问诊结果
     */
    public void onCallEnded(boolean closeCallPage) {
        AgoraManager manager = AgoraManager.getInstance();
        // Leaves the media channel only when RtcEventHandler has marked it ON_LINE, so an end that
        // comes before joining does not call leaveChannel.
        if (closeCallPage && AgoraManager.channelStatus == AgoraStatusEnum.ON_LINE) {
            manager.rtcEngine.leaveChannel();
        }
        // Closing is requested by a message to the activity's handler, so it runs on that
        // handler's looper rather than inside this SDK callback.
        if (closeCallPage && manager.chatActivity != null) {
            manager.chatActivity.getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_FINISH_CALL_PAGE);
        }
        // Server updates happen only for a delivered invite. endCall also needs the record id.
        // updateDiagnosisStatus is sent with callStarted, which tells whether the peer ever
        // accepted.
        if (invited) {
            if (recordId != null) {
                AgoraApi.endCall(recordId, new ResponseHandler(AppContext.getInstance()) {
                    @Override
                    public void onSuccess(String response) {
                        Log.i("xzAgoraEngine", response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.i("xzAgoraEngine", "结束通话记录失败");
                    }
                });
            }
            DiagnosisApi.updateDiagnosisStatus(manager.targetOrderId, callStarted);
        }
        // Reset on every path, including closeCallPage false, so the flags of one call never carry
        // into the next.
        recordId = null;
        invited = false;
        callStarted = false;
    }

    /**
     * Sends an implicit broadcast that carries only the action string; receivers match on these
     * action names.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        AppContext.getInstance().sendBroadcast(intent);
    }
}

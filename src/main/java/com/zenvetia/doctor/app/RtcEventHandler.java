/*
 * Receives Agora RTC engine callbacks for the media channel. Join and leave update
 * AgoraManager.channelStatus, which AgoraSignalCallback.onCallEnded checks before leaving. A peer
 * going offline ends the call through the shared signalCallback. Remote video start or mute posts
 * work to the main thread, which rebinds the remote view and switches the call page between video
 * and voice.
 */
package com.zenvetia.doctor.app;

import android.os.Handler;
import android.os.Looper;

import com.zenvetia.doctor.ui.fragment.chat.CallFragment;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.video.VideoCanvas;

/**
 * 媒体通道回调: 通道状态, 对方视频的开关, 对方离开
 */
public class RtcEventHandler extends IRtcEngineEventHandler {

    //SDK在自己的线程回调, 界面操作放到主线程
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        AgoraManager.channelStatus = AgoraStatusEnum.ON_LINE;
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        AgoraManager.channelStatus = AgoraStatusEnum.OFF_LINE;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        onRemoteVideo(uid, true);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        onRemoteVideo(uid, !muted);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // The peer leaving the media channel is handled like the peer ending the call, so the call
        // page is closed.
        AgoraManager.getInstance().signalCallback.onCallEnded(true);
    }

    /**
     * Posted to the main looper because it touches views; uid and enabled are final so the
     * Runnable can capture them. remoteVideoEnabled is written before the video or voice state is
     * chosen below.
     */
    private void onRemoteVideo(final int uid, final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AgoraManager manager = AgoraManager.getInstance();
                manager.remoteVideoEnabled = enabled;
                manager.getRtcEngine().setupRemoteVideo(new VideoCanvas(manager.remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                onVideoOn();
                // 双方视频都关闭时为语音通话
                manager.chatActivity.getCallFragmentInstance().modifyCallState(
                        manager.isVideoOn() ? CallFragment.TYPE_VIDEO : CallFragment.TYPE_VOICE);
            }
        });
    }

    /**
     * 对方画面放大窗口, 本地画面放小窗口
     */
    public static void onVideoOn() {
        AgoraManager manager = AgoraManager.getInstance();
        CallFragment callFragment = manager.chatActivity.getCallFragmentInstance();
        // The manager's chatActivity must be non-null here.
        callFragment.setBigVideoView(manager.remoteView);
        callFragment.setSmallVideoView(manager.localView);
    }
}

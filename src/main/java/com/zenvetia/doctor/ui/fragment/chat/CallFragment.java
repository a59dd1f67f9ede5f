/*
 * Drives the in-call screen that a ChatActivity shows for a voice or video call, forwarding user
 * actions to the Controller obtained from the AgoraManager singleton. In MODE_ALL, onCreateView
 * calls startCall, which schedules the ringtone and the call animation one second later and, if
 * setEndTime already gave a positive end time, starts polling it once a second. When the peer
 * accepts, peerAccepted or peerAcceptedVideoCall switches the layout through modifyCallState,
 * starts the controller and the elapsed-time ticker, and stops the ringtone and animation. Ticks
 * are produced on a Timer thread but applied to the views through mHandler on the main thread.
 * countOverTime turns the time labels into a warning once fewer than TREAT_OVER_TIME seconds
 * remain during a connected call.
 */
package com.zenvetia.doctor.ui.fragment.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.doctor.R;
import com.zenvetia.doctor.app.AgoraManager;
import com.zenvetia.doctor.app.AppContext;
import com.zenvetia.doctor.base.Controller;
import com.zenvetia.doctor.ui.activity.ChatActivity;
import com.zenvetia.doctor.ui.fragment.base.BaseFragment;
import com.zenvetia.doctor.utils.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音/视频通话
 */
public class CallFragment extends BaseFragment {

    /** 语音通话 */
    public static final int TYPE_VOICE = 1031;

    /** 视频通话 */
    public static final int TYPE_VIDEO = 1032;

    private Context mContext;
    private View mRootView;
    private View mLayoutRoot;
    public FrameLayout mLayoutBigVideo;// 大视频窗口
    public FrameLayout mLayoutSmallVideo;// 小视频窗口
    private LinearLayout mLayoutFunctionIcon;
    private ImageView mIvHide;// 隐藏窗口按钮
    private TextView mTvVideoName;// 视频名字
    private ImageView mIvCamera;// 切换摄像头
    private TextView mTvVideoTime;// 视频时间
    private ImageView mIvAvatar;// 头像图标
    private TextView mTvRefuseCall;// 拒绝接通
    private TextView mTvInterruptCall;// 挂断
    private TextView mTvName;// 患者名字
    private TextView mTvRemark;// 备注
    private TextView mTvtime;// 计时
    private TextView mTvMute;// 静音
    private TextView mTvVideo;// 视频通话
    private TextView mTvSpeaker;// 扬声器
    private ImageView mIvAnim;// 动画效果

    /**
     * Set to true by modifyCallState and to false by the hang-up listener; countOverTime only
     * switches to the countdown warning while this is true.
     */
    private boolean mCallState = false;


    /**
     * Message code for one elapsed-time tick; arg1 carries the elapsed seconds.
     */
    private static final int WHAT_TIME = 1001;

    /**
     * Message code that re-runs countOverTime one second after the previous check.
     */
    private static final int WHAT_COUNT_OVER_TIME = 1003;

    /** 消息处理器*/
    private Handler mHandler;

    /** 延迟播放铃声、动画的处理器, 停止时取消尚未运行的任务*/
    private final Handler mRingHandler = new Handler();
    /**
     * Kept separate from mRingHandler so that removeCallbacksAndMessages(null) in stopAnim cancels
     * only the pending animation task and leaves a pending ringtone task alone, and the reverse in
     * stopRingTone.
     */
    private final Handler mAnimHandler = new Handler();

    /** 回调*/
    private Controller mCallback;

    /** 唤醒锁*/
    private PowerManager.WakeLock mWakeLock;


    private boolean mIsMute = false;// 静音
    private boolean mIsSpeaker = false;// 扬声器
    /**
     * Shared singleton whose videoCall and videoEnabled flags decide the initial labels, the video
     * icon and which video controls are shown.
     */
    private AgoraManager agoraEngine = AgoraManager.getInstance();

    /** 计时器*/
    private Timer mTimer;
    /**
     * Replaced on every tick, because each task runs only once and then schedules its successor
     * through mHandler.
     */
    private TimerTask mTimerTask;

    /** 已计时秒数*/
    private int mTime = 1;

    /** 是否计时*/
    private boolean isTime = true;

    /** 动画效果*/
    private AnimationDrawable mCallAnim;

    /** 音频播放器*/
    private MediaPlayer mp = null;

    /**  结束时间*/
    private long mEndTime = 0l;

    /** 治疗完成时长 */
    public static final int TREAT_OVER_TIME = 600;

    /**
     * Starts true to match the overlay controls being visible; each tap on the big video flips it.
     */
    private boolean mIsShowFunctionIcon = true;

    /**
     * Nothing in this class sets it back to false, so once countOverTime sets it, every later tick
     * shows the warning text instead of the elapsed time.
     */
    private boolean isCountDown = false;

    /**
     * Registers the host with AgoraManager, binds the views and listeners, fills in the peer's
     * name and avatar, and picks the connecting text and video icon from agoraEngine.videoCall.
     * The repeated casts mean the host activity must be a ChatActivity. The layout is inflated
     * with a null parent, so it is not attached to the container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AgoraManager.getInstance().setChatActivity((ChatActivity) mActivity);
        mCallback = AgoraManager.getInstance().getCallListener();
        mRootView = inflater.inflate(R.layout.dialog_call, null);
        mLayoutRoot = mRootView.findViewById(R.id.layout_root);
        mLayoutBigVideo = (FrameLayout) mRootView.findViewById(R.id.layout_video_big);
        mLayoutSmallVideo = (FrameLayout) mRootView.findViewById(R.id.layout_video_small);
        mLayoutFunctionIcon = (LinearLayout) mRootView.findViewById(R.id.layout_function_icon);
        mIvHide = (ImageView) mRootView.findViewById(R.id.iv_hide);
        mTvVideoName = (TextView) mRootView.findViewById(R.id.tv_name_video);
        mIvCamera = (ImageView) mRootView.findViewById(R.id.iv_camera);
        mTvVideoTime = (TextView) mRootView.findViewById(R.id.tv_time_video);
        mIvAvatar = (ImageView) mRootView.findViewById(R.id.avatar);
        mTvRefuseCall = (TextView) mRootView.findViewById(R.id.tv_refuse_call);
        mTvInterruptCall = (TextView) mRootView.findViewById(R.id.tv_interrupt_call);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_name);
        mTvRemark = (TextView) mRootView.findViewById(R.id.tv_remark);
        mTvtime = (TextView) mRootView.findViewById(R.id.tv_time);
        mTvMute = (TextView) mRootView.findViewById(R.id.tv_mute);
        mTvVideo = (TextView) mRootView.findViewById(R.id.tv_video);
        mTvSpeaker = (TextView) mRootView.findViewById(R.id.tv_speaker);
        mIvAnim = (ImageView) mRootView.findViewById(R.id.iv_anim);

        mLayoutBigVideo.setOnClickListener(mLayoutBigVideoOnClickListener);
        mIvHide.setOnClickListener(mIvHideOnClickListener);
        mTvRefuseCall.setOnClickListener(mRefuseCallOnClickListener);
        mTvInterruptCall.setOnClickListener(mInterruptOnClickListener);
        mTvMute.setOnClickListener(mTvMuteOnClickListener);
        mTvVideo.setOnClickListener(mTvVideoOnClickListener);
        mTvSpeaker.setOnClickListener(mTvSpeakerOnClickListener);
        mIvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AgoraManager.getInstance().getRtcEngine().switchCamera();
                    }
                });
            }
        });

        // A Handler created with no Looper argument binds to the looper of the creating thread,
        // here the main thread, so the tick and end-time messages touch the views safely. Each
        // WHAT_TIME message updates both time labels and calls startTime to schedule the next
        // one-shot tick, which keeps the one-second chain going until isTime is cleared.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_TIME) {
                    String time = "";
                    if (isCountDown) {
                        time = "距离本次沟通结束时间不足10分钟哦";
                        mTvtime.setTextColor(Color.parseColor("#26a8e4"));
                        mTvVideoTime.setTextColor(Color.parseColor("#26a8e4"));
                    } else {
                        time = DateUtils.formatDuration(msg.arg1);
                        mTvtime.setTextColor(Color.parseColor("#babcc4"));
                        mTvVideoTime.setTextColor(Color.parseColor("#ffffff"));
                    }
                    mTvtime.setText(time);
                    mTvVideoTime.setText(time);
                    startTime();
                } else if (msg.what == WHAT_COUNT_OVER_TIME) {
                    countOverTime();
                }

            }
        };

        // A blank name leaves both name labels with whatever text the layout gives them.
        setContent(((ChatActivity) mActivity).getName());
        AppContext.imageLoader.displayImage(((ChatActivity) mActivity).getAvatarUrl(), mIvAvatar);
        int videoIconRes = R.mipmap.icon_video_off;
        // The connecting text and the video icon reflect whether the call was started as a video
        // call; refreshVideoIcon later redraws the icon from videoEnabled instead.
        if (agoraEngine.videoCall) {
            mTvRemark.setText("视频通话连接中...");
            videoIconRes = R.mipmap.icon_video_on;
        } else {
            mTvRemark.setText("音频通话连接中...");
        }
        mTvVideo.setCompoundDrawablesRelativeWithIntrinsicBounds(0, videoIconRes, 0, 0);
        // In MODE_ALL the ringtone, animation and end-time check start as soon as the view is built.
        if (((ChatActivity) mActivity).getMode() == ChatActivity.MODE_ALL) {
            startCall();
        }

        return mRootView;
    }

    /**
     * 大视频图像的点击事件
     */
    private View.OnClickListener mLayoutBigVideoOnClickListener = new View.OnClickListener() {
        // Tapping the remote video toggles the overlay controls; the video views themselves stay
        // visible.
        @Override
        public void onClick(View v) {
            mIsShowFunctionIcon = !mIsShowFunctionIcon;
            modifyVideoState(mIsShowFunctionIcon);
        }
    };

    /**
     * 隐藏按钮的点击事件
     */
    private View.OnClickListener mIvHideOnClickListener = new View.OnClickListener() {
        // Asks the activity to show the chat page and, when AgoraManager holds a chat activity,
        // shows the call button in its chat fragment; the call itself keeps running.
        @Override
        public void onClick(View v) {
            ((ChatActivity) mActivity).getHandlerInstance().sendEmptyMessage(ChatActivity.INTENT_SHOW_CHAT_PAGE);
            if (agoraEngine.chatActivity != null) {
                agoraEngine.chatActivity.getChatFragmentInstance().showCallBtn(true);
            }
        }
    };

    /**
     * 拒绝挂断的点击事件
     */
    public View.OnClickListener mRefuseCallOnClickListener = new View.OnClickListener() {

        // Rejecting stops the controller first, then clears ringtone, animation and wake lock;
        // destory(false) leaves the activity open.
        @Override
        public void onClick(View v) {
            mCallback.stop();
            destory(false);

        }
    };

    /**
     * 挂断的点击事件
     */
    public View.OnClickListener mInterruptOnClickListener = new View.OnClickListener() {

        // mCallState is cleared before teardown so a pending countOverTime check no longer
        // switches to the countdown warning; the controller is then reset rather than stopped,
        // unlike the reject listener.
        @Override
        public void onClick(View v) {
            mCallState = false;
            destory(false);
            mCallback.reset();
        }
    };

    /**
     * 视频通话的点击事件
     */
    public View.OnClickListener mTvVideoOnClickListener = new View.OnClickListener() {
        // Requests the opposite of the current agoraEngine.videoEnabled; this listener does not
        // touch the icon, which refreshVideoIcon redraws from that flag.
        @Override
        public void onClick(View v) {
            // 开启或关闭视频通话
            mCallback.setVideoEnabled(!agoraEngine.videoEnabled);
        }
    };

    /**
     * 静音的点击事件
     */
    public View.OnClickListener mTvMuteOnClickListener = new View.OnClickListener() {
        // The icon and the controller follow the local mIsMute flag, which starts false; the
        // controller's own mute state is not read back.
        @Override
        public void onClick(View v) {
            mIsMute = !mIsMute;
            // 声音图标
            int muteIconRes = R.mipmap.icon_mute_off;
            if (mIsMute) {
                muteIconRes = R.mipmap.icon_mute_on;
            }
            mTvMute.setCompoundDrawablesRelativeWithIntrinsicBounds(0, muteIconRes, 0, 0);
            // 打开或者禁止话筒
            mCallback.setAudioMuted(mIsMute);
        }
    };

    /**
     * 扬声器的点击事件
     */
    public View.OnClickListener mTvSpeakerOnClickListener = new View.OnClickListener() {
        // Same toggle pattern as mute: the local flag decides both the icon and the value passed
        // to setSpeakerOn.
        @Override
        public void onClick(View v) {
            mIsSpeaker = !mIsSpeaker;
            int speakerIconRes = R.mipmap.icon_speaker_off;
            if (mIsSpeaker) {
                speakerIconRes = R.mipmap.icon_speaker_on;
            }
            mTvSpeaker.setCompoundDrawablesRelativeWithIntrinsicBounds(0, speakerIconRes, 0, 0);

            // 打开或者关闭扬声器
            mCallback.setSpeakerOn(mIsSpeaker);

        }
    };

    /**
     * Both ringtone and animation appear only after a one-second delay. End-time polling starts
     * only if setEndTime produced a positive time before this call; setting it afterwards does not
     * start polling from here.
     */
    public void startCall() {
        playRingTone();
        playAnim();
        if (mEndTime > 0) {
            countOverTime();
        }
    }

    /**
     * 设置大屏视频
     * @param view
     */
    public void setBigVideoView(View view) {
        // The view is detached from any previous parent first, because addView throws
        // IllegalStateException for a child that already has a parent; then the big container is
        // emptied and the view fills it.
        removeSubView(view);
        mLayoutBigVideo.removeAllViews();
        mLayoutBigVideo.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 从父布局中移除View
     * @param view
     */
    private void removeSubView(View view) {
        // Clears all children of the old parent, not only this view; moving a view from the small
        // container to the big one therefore empties the small container too.
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
    }

    /**
     * 设置小屏视频
     * @param view
     */
    public void setSmallVideoView(View view) {
        // Mirror of setBigVideoView for the small container.
        removeSubView(view);
        mLayoutSmallVideo.removeAllViews();
        mLayoutSmallVideo.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Integer division truncates, so 600.9 seconds left counts as 600. Example: with the end 15
     * minutes away, secondsLeft is 900, above 600, so the check repeats in one second; once it
     * reaches 600 or less while a call is connected, isCountDown is set and polling stops. Before
     * the call connects it keeps polling, and a past end time gives a negative value that also
     * triggers the warning.
     */
    private void countOverTime() {
        long secondsLeft = (this.mEndTime - System.currentTimeMillis()) / 1000;
        if (secondsLeft <= TREAT_OVER_TIME && mCallState) {
            // 倒计时器
            isCountDown = true;
        } else {
            mHandler.sendEmptyMessageDelayed(WHAT_COUNT_OVER_TIME, 1000);
        }
    }

    /**
     * 设置患者信息
     * @param content
     */
    private void setContent(String content) {
        // Appends the patient suffix and writes the same text to the voice and the video name
        // labels.
        if (!DateUtils.isBlank(content)) {
            content = content+"患者";
            mTvName.setText(content);
            mTvVideoName.setText(content);
        }
    }

    /**
     * 开始计时
     */
    private void startTime() {
        // Schedules a single one-shot task one second ahead on a Timer created once and then
        // reused. The task runs on the Timer's background thread, so it only posts a message;
        // mHandler updates the views and calls back here for the next tick.
        if (!isTime)
            return;
        if (mTimer == null)
            mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                //发送消息
                Message msg = Message.obtain();
                msg.what = WHAT_TIME;
                msg.arg1 = mTime++;
                mHandler.sendMessage(msg);
            }
        };

        mTimer.schedule(mTimerTask, 1000);
    }

    /**
     * 设置结束时间
     * @param endTime
     */
    public void setEndTime(String endTime) {
        // A blank value is ignored and keeps the previous end time, which may still be zero.
        if (!DateUtils.isBlank(endTime)) {
            mEndTime = DateUtils.parseDateTimeToMillis(endTime);
        }
    }

    /**
     * Runs on the UI thread because it may be called from another thread. It switches to the voice
     * layout, starts the controller and the ticker, and stops the pending or running animation and
     * ringtone.
     */
    public void peerAccepted() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 设置语音通话界面
                modifyCallState(CallFragment.TYPE_VOICE);
                mCallback.start();
                // 开启计时
                startTime();
                // 停止动画
                stopAnim();
                stopRingTone();
            }
        });
    }

    /**
     * Same sequence as peerAccepted but with the video layout.
     */
    public void peerAcceptedVideoCall() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 设置视频通话
                modifyCallState(CallFragment.TYPE_VIDEO);
                mCallback.start();
                // 开启时间
                startTime();
                stopAnim();
                stopRingTone();
            }
        });
    }

    /**
     * 刷新当前视频图标
     */
    public void refreshVideoIcon() {
        // Reads agoraEngine.videoEnabled each time, so it shows the state the controller last
        // applied.
        int videoIconRes =  agoraEngine.videoEnabled?R.mipmap.icon_video_on:R.mipmap.icon_video_off;
        mTvVideo.setCompoundDrawablesRelativeWithIntrinsicBounds(0, videoIconRes, 0, 0);
    }

    /**
     * Also hides the hang-up button and the function row, so while hidden the only control left is
     * tapping the video again.
     */
    private void modifyVideoState(boolean show) {
        int visibility = View.VISIBLE;
        if (!show) {
            visibility = View.GONE;
        }
        mIvHide.setVisibility(visibility);
        mTvVideoName.setVisibility(visibility);
        mTvVideoTime.setVisibility(visibility);
        mIvCamera.setVisibility(visibility);
        mLayoutFunctionIcon.setVisibility(visibility);
        mTvInterruptCall.setVisibility(visibility);
    }


    /**
     * 修改通话状态
     * @param status
     *          语音|视频
     */
    public void modifyCallState(int status) {
        // Every call marks the call as connected and holds the screen wake lock, even for a status
        // other than the two types, which leaves the views unchanged.
        mCallState = true;
        acquireWakeLock();

        if (status == TYPE_VOICE) { // 语音通话
            // 设置背景
            mLayoutBigVideo.setVisibility(View.GONE);
            mLayoutSmallVideo.setVisibility(View.GONE);
            mTvVideoName.setVisibility(View.GONE);
            mIvCamera.setVisibility(View.GONE);
            mTvVideoTime.setVisibility(View.GONE);
            mLayoutRoot.setBackgroundResource(R.mipmap.bg_call);
            mIvHide.setVisibility(View.VISIBLE);
            mIvAvatar.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.VISIBLE);
            mTvtime.setVisibility(View.VISIBLE);
            mTvRemark.setVisibility(View.GONE);
            mTvRefuseCall.setVisibility(View.GONE);
            mTvInterruptCall.setVisibility(View.VISIBLE);
            mTvMute.setVisibility(View.VISIBLE);
            mTvVideo.setVisibility(View.VISIBLE);
            mTvSpeaker.setVisibility(View.VISIBLE);
        } else if (status == TYPE_VIDEO) {
            mLayoutBigVideo.setVisibility(View.VISIBLE);
            // The small video container and the camera switch are shown only when
            // agoraEngine.videoEnabled is true.
            if (agoraEngine.videoEnabled) {
                mLayoutSmallVideo.setVisibility(View.VISIBLE);
            } else {
                mLayoutSmallVideo.setVisibility(View.GONE);
            }
            // Removes the call background so the video containers are not covered.
            mLayoutRoot.setBackground(null);
            mTvVideoName.setVisibility(View.VISIBLE);
            if (agoraEngine.videoEnabled){
                mIvCamera.setVisibility(View.VISIBLE);
            } else
                mIvCamera.setVisibility(View.GONE);
            mTvVideoTime.setVisibility(View.VISIBLE);
            mIvHide.setVisibility(View.VISIBLE);
            mIvAvatar.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mTvtime.setVisibility(View.GONE);
            mTvRemark.setVisibility(View.GONE);
            mTvRefuseCall.setVisibility(View.GONE);
            mTvInterruptCall.setVisibility(View.VISIBLE);
            mTvMute.setVisibility(View.VISIBLE);
            mTvVideo.setVisibility(View.VISIBLE);
            mTvSpeaker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isTime is cleared before cancelling so that a tick already queued in mHandler returns early
     * instead of scheduling on the cancelled Timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止计时
        isTime = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 播放动画
     */
    private void playAnim() {
        // Posted one second later on the looper of the thread that created the fragment (the main
        // thread); stopAnim cancels it if it has not run yet.
        mAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The background is set at run time and then read back as an AnimationDrawable, so
                // anim_call_dialog must be an animation-list drawable for the cast to work.
                mIvAnim.setBackgroundResource(R.drawable.anim_call_dialog);
                mIvAnim.setVisibility(View.VISIBLE);
                mCallAnim = (AnimationDrawable) mIvAnim.getBackground();
                mCallAnim.start();
            }
        }, 1000l);
    }


    /**
     * 停止动画
     */
    private void stopAnim() {
        // Cancels a start that has not run yet, then clears the drawable; mCallAnim is null if the
        // delayed start never ran.
        mAnimHandler.removeCallbacksAndMessages(null);
        mIvAnim.setBackground(null);
        mIvAnim.setVisibility(View.GONE);
        if (mCallAnim != null) {
            mCallAnim.stop();
            mCallAnim = null;
        }
    }

    /**
     * 播放铃声
     */
    private void playRingTone() {
        // The player is created only when this delayed task runs. Until then mp is null, and
        // stopRingTone cancels the task.
        mRingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The player loops the incoming-call sound until stopRingTone stops and releases
                // it.
                mp = MediaPlayer.create(mActivity, R.raw.ringtone_incoming_call);
                mp.setLooping(true);
                mp.start();
            }
        }, 1000);
    }

    /**
     * 停止播放铃声
     */
    private void stopRingTone() {
        // stop() is called only while playing. The player is released and dropped either way.
        mRingHandler.removeCallbacksAndMessages(null);
        if (mp != null && mp.isPlaying()) {
            mp.stop();
        }
        if (mp != null) {
            mp.release();
        }
        // Dropping the reference lets a later playRingTone create a new player.
        mp = null;
    }

    /**
     * Created and acquired only while mWakeLock is null. SCREEN_BRIGHT_WAKE_LOCK keeps the screen
     * bright, ON_AFTER_RELEASE keeps it on briefly after release, and with reference counting off
     * a single release frees it however many acquires happened.
     */
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            int levelAndFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(levelAndFlags, this.getClass().getCanonicalName());
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
        }
    }

    /**
     * The field keeps the released lock, so acquireWakeLock does not create or acquire a new one
     * on later calls.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
        }
    }

    /**
     * Stops the animation, the ringtone and the wake lock; the activity is finished only when
     * canFinish is true, and both button listeners pass false.
     */
    public void destory(boolean canFinish) {
        stopAnim();
        stopRingTone();
        releaseWakeLock();
        if (canFinish) {
            mActivity.finish();
        }
    }

    /**
     * On API 19 and later it sets or clears only FLAG_TRANSLUCENT_STATUS, using OR to set it and
     * AND-NOT to clear it, so the window's other flags are kept; on older versions it does
     * nothing.
     */
    public void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = mActivity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            if(on) {
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            win.setAttributes(winParams);
        }
    }
}

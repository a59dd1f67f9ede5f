/*
 * Abstract base that leaves starting, stopping, resetting, muting audio, enabling video and
 * switching the speaker to a subclass.
 */
package com.zenvetia.doctor.base;

/**
 * 处理程序控制逻辑
 */
public abstract class Controller {

    public abstract void start();

    public abstract void setAudioMuted(boolean muted);

    public abstract void stop ();

    public abstract void setVideoEnabled(boolean enabled);

    public abstract void reset();

    public abstract void setSpeakerOn(boolean on);

}

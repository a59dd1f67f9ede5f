package com.zenvetia.doctor.base;

/**
 * 处理程序控制逻辑
 */
public abstract class Controller {

    /**
     * Each action is paired with a setter for its matching state flag.
     */
    public abstract void start();

    public abstract void setStarted(boolean StartedTag);

    public abstract void stop ();

    public abstract void setStopped(boolean StoppedTag);

    public abstract void reset();

    public abstract void setReset(boolean ResetTag);

}

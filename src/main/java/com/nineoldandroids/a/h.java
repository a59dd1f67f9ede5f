package com.nineoldandroids.a;

/**
 * 估值器: 按进度在起止两个值之间求出中间值
 */
public interface h {

    /**
     * fraction 0 gives startValue and 1 gives endValue; values in between are interpolated.
     */
    Object evaluate(float fraction, Object startValue, Object endValue);
}

package com.nineoldandroids.a;

import java.util.Arrays;

/**
 * 关键帧集合: 各关键帧的值均匀分布在进度 0..1 上
 */
public abstract class f {

    /**
     * With n values, keyframe k sits at fraction k / (n - 1): 0, 5, 10 sit at 0, 0.5 and 1.
     */
    float[] values;
    h evaluator;                                // 为空时线性插值

    f(float... values) {
        this.values = values;
    }

    /**
     * Always a float set, so the result can be cast to c.
     */
    public static f a(float... values) {
        return new c(values);
    }

    /**
     * 复制: the copy has its own values array and the same evaluator.
     */
    public abstract f b();

    public void a(h evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * The value at fraction, between the two keyframes around it: for 0, 5, 10 at 0.75 this is
     * 7.5. A single keyframe is returned for every fraction. Outside 0..1 the first or last
     * interval is extended: 0, 10 at 1.5 gives 15.
     */
    public Object a(float fraction) {
        if (values.length == 1) {
            return values[0];
        }
        float position = fraction * (values.length - 1);
        int i = Math.max(0, Math.min((int) Math.floor(position), values.length - 2));
        float intervalFraction = position - i;
        if (evaluator != null) {
            return evaluator.evaluate(intervalFraction, values[i], values[i + 1]);
        }
        return values[i] + intervalFraction * (values[i + 1] - values[i]);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}

package com.nineoldandroids.a;

/**
 * float 估值器
 */
public class b implements h {

    /**
     * e.g. from 2 to 4 at 0.25 gives 2.5.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float start = ((Number) startValue).floatValue();
        return start + fraction * (((Number) endValue).floatValue() - start);
    }
}

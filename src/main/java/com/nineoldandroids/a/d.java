package com.nineoldandroids.a;

/**
 * int 估值器
 */
public class d implements h {

    /**
     * The result is truncated toward zero: from 0 to 10 at 0.25 gives 2.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int start = ((Number) startValue).intValue();
        return (int) (start + fraction * (((Number) endValue).intValue() - start));
    }
}

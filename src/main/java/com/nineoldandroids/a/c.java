package com.nineoldandroids.a;

/**
 * float 关键帧集合
 */
public class c extends f {

    c(float... values) {
        super(values);
    }

    @Override
    public c b() {
        c copy = new c(values.clone());
        copy.evaluator = evaluator;
        return copy;
    }

    /**
     * Same value as a(fraction), as a primitive float.
     */
    public float b(float fraction) {
        return ((Number) a(fraction)).floatValue();
    }
}

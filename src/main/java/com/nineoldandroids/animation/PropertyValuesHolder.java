package com.nineoldandroids.animation;

import com.nineoldandroids.util.Property;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The app's own copy of the library's PropertyValuesHolder, for float values; it comes before the
 * library's class on the class path. The two nested maps below are caches keyed first by Class and then by method name.
 */
public class PropertyValuesHolder implements Cloneable {
    private static final TypeEvaluator sFloatEvaluator;
    private static Class[] FLOAT_VARIANTS;
    private static final TypeEvaluator sIntEvaluator;
    private static final HashMap<Class, HashMap<String, Method>> sGetterPropertyMap;
    private static Class[] DOUBLE_VARIANTS;
    private static Class[] INTEGER_VARIANTS;
    private static final HashMap<Class, HashMap<String, Method>> sSetterPropertyMap;
    private TypeEvaluator mEvaluator;
    private Object mAnimatedValue;
    Method mSetter = null;
    private Method mGetter = null;
    KeyframeSet mKeyframeSet = null;
    final ReentrantReadWriteLock mPropertyMapLock = new ReentrantReadWriteLock();
    final Object[] mTmpValueArray = new Object[1];
    String mPropertyName;
    protected Property mProperty;
    Class mValueType;

    static {
        sIntEvaluator = new IntEvaluator();
        sFloatEvaluator = new FloatEvaluator();
        FLOAT_VARIANTS = new Class[]{Float.TYPE, Float.class, Double.TYPE, Integer.TYPE, Double.class, Integer.class};
        INTEGER_VARIANTS = new Class[]{Integer.TYPE, Integer.class, Float.TYPE, Double.TYPE, Float.class, Double.class};
        DOUBLE_VARIANTS = new Class[]{Double.TYPE, Double.class, Float.TYPE, Integer.TYPE, Float.class, Integer.class};
        sSetterPropertyMap = new HashMap<>();
        sGetterPropertyMap = new HashMap<>();
    }

    private PropertyValuesHolder(String propertyName) {
        this.mPropertyName = propertyName;
    }

    /**
     * Always builds the float subclass FloatPropertyValuesHolder, so the returned holder carries
     * float values.
     */
    public static PropertyValuesHolder ofFloat(String propertyName, float... values) {
        return new FloatPropertyValuesHolder(propertyName, values);
    }

    /**
     * Sets mValueType to the primitive float class Float.TYPE, which is a different object from
     * Float.class.
     */
    public void setFloatValues(float... values) {
        this.mValueType = Float.TYPE;
        this.mKeyframeSet = KeyframeSet.ofFloat(values);
    }

    /**
     * The copy shares mPropertyName, mProperty and mEvaluator with the original, but takes
     * mKeyframeSet from mKeyframeSet.clone() rather than reusing the same field reference.
     */
    @Override
    public PropertyValuesHolder clone() {
        try {
            PropertyValuesHolder copy = (PropertyValuesHolder) super.clone();
            copy.mPropertyName = this.mPropertyName;
            copy.mProperty = this.mProperty;
            copy.mKeyframeSet = this.mKeyframeSet.clone();
            copy.mEvaluator = this.mEvaluator;
            return copy;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * mEvaluator is chosen only while still null; after that it is kept, and clones carry it over.
     */
    void init() {
        if (this.mEvaluator == null) {
            this.mEvaluator = this.mValueType == Integer.class ? sIntEvaluator : (this.mValueType == Float.class ? sFloatEvaluator : null);
        }

        if (this.mEvaluator != null) {
            this.mKeyframeSet.setEvaluator(this.mEvaluator);
        }

    }

    void calculateValue(float fraction) {
        this.mAnimatedValue = this.mKeyframeSet.getValue(fraction);
    }

    public String getPropertyName() {
        return this.mPropertyName;
    }

    Object getAnimatedValue() {
        return this.mAnimatedValue;
    }

    public String toString() {
        return this.mPropertyName + ": " + this.mKeyframeSet.toString();
    }

    /**
     * Keeps the last computed value as a primitive float in mFloatAnimatedValue, and
     * getAnimatedValue() boxes it on each call.
     */
    static class FloatPropertyValuesHolder extends PropertyValuesHolder {
        FloatKeyframeSet mFloatKeyframeSet;
        float mFloatAnimatedValue;

        public FloatPropertyValuesHolder(String propertyName, float... values) {
            super(propertyName);
            this.setFloatValues(values);
        }

        public void setFloatValues(float... values) {
            super.setFloatValues(values);
            // mFloatKeyframeSet must be re-cast every time mKeyframeSet is replaced, or it would
            // keep pointing at the old set.
            this.mFloatKeyframeSet = (FloatKeyframeSet) this.mKeyframeSet;
        }

        void calculateValue(float fraction) {
            this.mFloatAnimatedValue = this.mFloatKeyframeSet.getFloatValue(fraction);
        }

        Object getAnimatedValue() {
            return this.mFloatAnimatedValue;
        }

        public FloatPropertyValuesHolder clone() {
            FloatPropertyValuesHolder copy = (FloatPropertyValuesHolder) super.clone();
            // The copy's mFloatKeyframeSet is re-cast from the copy's own mKeyframeSet, so it does
            // not point at the original's set.
            copy.mFloatKeyframeSet = (FloatKeyframeSet) copy.mKeyframeSet;
            return copy;
        }
    }
}

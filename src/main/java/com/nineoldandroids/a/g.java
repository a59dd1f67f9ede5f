package com.nineoldandroids.a;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The two nested maps below are caches keyed first by Class and then by method name.
 */
public class g implements Cloneable {
    private static final h j;
    private static Class[] k;
    private static final h i;
    private static final HashMap<Class, HashMap<String, Method>> o;
    private static Class[] m;
    private static Class[] l;
    private static final HashMap<Class, HashMap<String, Method>> n;
    private h p;
    private Object q;
    Method c = null;
    private Method h = null;
    f e = null;
    final ReentrantReadWriteLock f_2 = new ReentrantReadWriteLock();
    final Object[] g = new Object[1];
    String a;
    protected com.nineoldandroids.util.a b;
    Class d;

    static {
        i = new d();
        j = new b();
        k = new Class[]{Float.TYPE, Float.class, Double.TYPE, Integer.TYPE, Double.class, Integer.class};
        l = new Class[]{Integer.TYPE, Integer.class, Float.TYPE, Double.TYPE, Float.class, Double.class};
        m = new Class[]{Double.TYPE, Double.class, Float.TYPE, Integer.TYPE, Float.class, Integer.class};
        n = new HashMap<>();
        o = new HashMap<>();
    }

    private g(String propertyName) {
        this.a = propertyName;
    }

    /**
     * Always builds the float subclass g.a, so the returned holder carries float values.
     */
    public static g a(String propertyName, float... values) {
        return new g.a(propertyName, values);
    }

    /**
     * Sets d to the primitive float class Float.TYPE, which is a different object from
     * Float.class.
     */
    public void a(float... values) {
        this.d = Float.TYPE;
        this.e = f.a(values);
    }

    @Override
    public Object clone() {
        return this.a();
    }

    /**
     * The copy shares a, b and p with the original, but takes e from e.b() rather than reusing the
     * same field reference.
     */
    public g a() {
        try {
            g e = (g) super.clone();
            e.a = this.a;
            e.b = this.b;
            e.e = this.e.b();
            e.p = this.p;
            return e;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * p is chosen only while still null; after that it is kept, and clones carry it over.
     */
    void b() {
        if (this.p == null) {
            this.p = this.d == Integer.class ? i : (this.d == Float.class ? j : null);
        }

        if (this.p != null) {
            this.e.a(this.p);
        }

    }

    void a(float fraction) {
        this.q = this.e.a(fraction);
    }

    public String c() {
        return this.a;
    }

    Object d() {
        return this.q;
    }

    public String toString() {
        return this.a + ": " + this.e.toString();
    }

    /**
     * Keeps the last computed value as a primitive float in i, and d() boxes it on each call.
     */
    static class a extends g {
        c h;
        float i;

        public a(String propertyName, float... values) {
            super(propertyName);
            this.a(values);
        }

        public void a(float... values) {
            super.a(values);
            // h must be re-cast every time e is replaced, or it would keep pointing at the old e.
            this.h = (c) this.e;
        }

        void a(float fraction) {
            this.i = this.h.b(fraction);
        }

        Object d() {
            return this.i;
        }

        public g a() {
            return this.e();
        }

        public Object clone() {
            return this.e();
        }

        public g.a e() {
            g.a copy = (g.a) super.a();
            // The copy's h is re-cast from the copy's own e, so it does not point at the
            // original's e.
            copy.h = (c) copy.e;
            return copy;
        }
    }
}

package com.evbetec.bazooka;

import java.lang.ref.WeakReference;

/**
 * A per-thread value held through a WeakReference. When a thread has none, or the collector took
 * it, initialValue() is asked again and its result kept.
 */
abstract class WeakReferenceThreadLocal<T> {
    private final ThreadLocal<WeakReference<T>> mThreadLocal = new ThreadLocal<WeakReference<T>>();

    protected abstract T initialValue();

    public void set(T t) {
        mThreadLocal.set(new WeakReference<T>(t));
    }

    /**
     * Gives this thread's value, taking initialValue() where there is none.
     */
    public T get() {
        WeakReference<T> reference = mThreadLocal.get();
        T obj = (reference == null) ? null : reference.get();
        if (obj == null) {
            obj = initialValue();
            set(obj);
        }
        return obj;
    }
}

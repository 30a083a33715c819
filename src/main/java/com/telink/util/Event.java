/*
 * Pairs a payload with a target object and a ThreadMode. The two-argument constructor delegates
 * with Default, and setThreadMode returns the same event so calls can be chained.
 */
package com.telink.util;

public class Event<T> {

    public enum ThreadMode {
        Background,
        Main,
        Default
    }

    public ThreadMode threadMode = ThreadMode.Default;

    public T data;

    public Object target;

    public Event(Object target, T data) {
        this(target, data, ThreadMode.Default);
    }

    public ThreadMode getThreadMode() {
        return this.threadMode;
    }

    public T getData() {
        return this.data;
    }

    public Event<T> setThreadMode(ThreadMode threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    /**
     * Sets all three fields.
     */
    public Event(Object target, T data, ThreadMode mode) {
        this.target = target;
        this.data = data;
        this.threadMode = mode;
    }

}

/*
 * Holds the Context given at construction for subclasses.
 */
package com.qualelin.trace.net;

import android.content.Context;

/**
 * 日志上报任务：类型名、优先级，以及本次是否应上报。类型名有 getType 和 getName 两个名字，
 * 子类覆盖其中一个即可。
 */
public abstract class BaseTask {
    protected Context context;

    protected BaseTask(Context context) {
        this.context = context;
    }

    /**
     * getType and getName call each other. A subclass must override at least one, or either call
     * recurses until the stack overflows.
     */
    protected String getType() {
        return getName();
    }

    protected String getName() {
        return getType();
    }

    protected abstract int getPriority();

    protected abstract boolean shouldUpload(Context context);
}

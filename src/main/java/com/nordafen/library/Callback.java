/*
 * A generic callback that receives either a result or an error, plus a nested interface for
 * requests that can be cancelled and asked whether they were.
 */
package com.nordafen.library;

/**
 * 通用回调：结果或错误。
 */
public interface Callback<T> {

    void callback(T result);

    void error(Throwable ex, boolean callbackError);

    /**
     * 可取消的请求
     */
    interface Cancelable {

        void cancel();

        boolean isCancelled();
    }
}

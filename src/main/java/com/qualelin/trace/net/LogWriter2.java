/*
 * Callback that takes one log entry's content as a string.
 */
package com.qualelin.trace.net;

/**
 * 接收一条日志内容。
 */
public interface LogWriter2 {

    void write(String content);
}

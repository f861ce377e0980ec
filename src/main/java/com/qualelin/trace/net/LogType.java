package com.qualelin.trace.net;

/**
 * 日志类型。类型名有 getType 和 getName 两个名字，子类覆盖其中一个即可。
 */
public abstract class LogType {

    public String getType() {
        return getName();
    }

    public String getName() {
        return getType();
    }
}

package com.qualelin.trace.core;

/**
 * 定位模式，以 ordinal 传给服务。
 */
public enum LocationMode {
    High_Accuracy
}

/*
 * The service's lifecycle states, including a buffering state.
 */
package com.qualelin.trace.core;

/**
 * 服务状态
 */
public enum TraceState {

    NOT_START,
    LOGGING,
    STARTED,
    LOGOUTING,
    BUFFER;

}

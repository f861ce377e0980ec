/*
 * A log type whose code is the string "b".
 */
package com.qualelin.trace.net;

public class LogTypeB extends LogType {

    @Override
    public String getType() {
        return "b";
    }
}

/*
 * A log type whose code is the string "d".
 */
package com.qualelin.trace.net;

class LogTypeD extends LogType  {
    @Override
    public String getType() {
        return "d";
    }
}

/*
 * Log type whose only behavior is reporting the name "f".
 */
package com.qualelin.trace.net;

public class FlushStrategy extends LogType{
    @Override
    public String getName() {
        return "f";
    }
}

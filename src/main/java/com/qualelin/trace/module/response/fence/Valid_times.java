/*
 * Holds one fence validity window. Both ints read 0 until their setters are called.
 */
package com.qualelin.trace.module.response.fence;

/**
 * 围栏的一个有效时段，start 和 end 为一天中的时分，如 800 和 2030。
 */
public class Valid_times {
    private int start;
    private int end;

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }
}

/*
 * Collects log entries in memory, each paired with an int level.
 */
package com.qualelin.trace.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报的日志，每条带一个级别（优先级或重试次数）。saveLog 与 addLog 是同一操作的两个名字。
 */
public class LogStore {
    private final List<String> logs = new ArrayList<String>();
    /**
     * Index i here pairs with index i in logs; saveLog adds to both under one lock, so the two
     * lists stay aligned.
     */
    private final List<Integer> levels = new ArrayList<Integer>();

    public synchronized void saveLog(String content, int level) {
        logs.add(content);
        levels.add(level);
    }

    public void addLog(String content, int level) {
        saveLog(content, level);
    }
}

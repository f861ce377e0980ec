/*
 * Keeps a set of string keys behind one lock, so several threads can record, test and drop queued
 * grid requests without racing on the set.
 */
package com.qualelin.mapcore;

import java.util.HashSet;
import java.util.Set;

/**
 * 已排队的网格请求。
 */
public class RequestKeySet {
    private final Set<String> keys = new HashSet<String>();

    public synchronized void add(String key) {
        keys.add(key);
    }

    public synchronized boolean contains(String key) {
        return keys.contains(key);
    }

    public synchronized void remove(String key) {
        keys.remove(key);
    }

    public synchronized void clear() {
        keys.clear();
    }
}

/*
 * One log record for the storage classes: a key, a type, a URL and a count, where the type starts
 * at -1 and the count at 1 until they are set.
 */
package com.qualelin.streetview.storage;

public class LogEntry {
    private int type = -1;
    private String key;
    private String url;
    private int count = 1;

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public int getCount() {
        return this.count;
    }
}

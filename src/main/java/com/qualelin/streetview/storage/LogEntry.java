package com.qualelin.streetview.storage;

/**
 * type stays -1 until set. count starts at 1, so a newly inserted entry counts as one occurrence.
 */
public class LogEntry {
    private int type = -1;
    private String key;
    private String url;
    private int count = 1;

    public int getType() {
        return this.type;
    }

    public void setType(int paramInt) {
        this.type = paramInt;
    }

    public void setKey(String paramString) {
        this.key = paramString;
    }

    public String getKey() {
        return this.key;
    }

    public void setCount(int paramInt) {
        this.count = paramInt;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public String getUrl() {
        return this.url;
    }

    public int getCount() {
        return this.count;
    }
}

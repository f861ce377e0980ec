/*
 * Wraps one UpdateItem for the update_item row mapping, with each getter forwarding to the wrapped
 * item.
 */
package com.qualelin.api.mapcore.util;

class DTInfo {
    private UpdateItem item = null;

    /**
     * The item is stored by reference and not checked, so with null every getter except getItem
     * throws NullPointerException.
     */
    public DTInfo(UpdateItem updateItem) {
        this.item = updateItem;
    }

    public UpdateItem getItem() {
        return this.item;
    }

    public String getCity() {
        return this.item.getCity();
    }

    public String getUrl() {
        return this.item.getUrl();
    }

    public String getAdcode() {
        return this.item.getAdcode();
    }

    public String getDataFileTempPath() {
        return this.item.getDataFileTempPath();
    }

    public String getVersion() {
        return this.item.getVersion();
    }

    public long getLocalSize() {
        return this.item.getLocalSize();
    }

    public long getRemoteLength() {
        return this.item.getRemoteLength();
    }

    public String getLocalPath() {
        return this.item.getLocalPath();
    }

    public int getIndex() {
        return this.item.getIndex();
    }

    public boolean isSheng() {
        return this.item.isSheng();
    }

    public int getCompleteCode() {
        return this.item.getCompleteCode();
    }

    public String getCode() {
        return this.item.getCode();
    }

    /**
     * Reads the item's state field directly, the same field that select fills.
     */
    public int getState() {
        return this.item.state;
    }
}

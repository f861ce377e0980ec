/*
 * Holds an int alongside a boolean flag whose setter returns the holder for chaining.
 */
package com.qualelin.api.mapcore;

class ToggleHolder {

    int value;

    boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public ToggleHolder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public ToggleHolder(int value) {
        this.value = value;
    }
}

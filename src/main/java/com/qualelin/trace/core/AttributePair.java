/*
 * Holds one key and value pair, which LocationReporter fills from a listener's attribute map and
 * joins into the extend text.
 */
package com.qualelin.trace.core;

public class AttributePair {
    public String key;
    public String value;

    public String getKey() {
        return this.key;
    }


    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

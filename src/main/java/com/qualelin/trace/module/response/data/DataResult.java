/*
 * Adds a public String payload to Result; it has a setter but no getter.
 */
package com.qualelin.trace.module.response.data;

import com.qualelin.trace.module.response.Result;

public class DataResult extends Result {
    public String data;

    public void setData(String data) {
        this.data = data;
    }
}

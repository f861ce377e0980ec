/*
 * Callback interface that reports a changed integer index to its listener.
 */
package com.qualelin.streetview.dmi;

public interface OnIndexChangeListener {
    void onIndexChanged(int index);
}

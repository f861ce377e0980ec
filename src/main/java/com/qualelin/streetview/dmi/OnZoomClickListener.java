/*
 * Package-private callback through which DMImgView reacts to a new zoom value.
 */
package com.qualelin.streetview.dmi;

interface OnZoomClickListener {
    void onZoomClick(float zoom);
}

/*
 * Callback interface whose single method, onTab, takes no arguments and returns nothing.
 */
package com.qualelin.streetview.listener;

public  interface OnTabMarkListener
{
    public void onTab();

}

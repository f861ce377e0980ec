/*
 * Callback whose single change method takes two floats and an int.
 */
package com.qualelin.streetview.listener;

//街景信息传输监听类
public interface StreetViewArgTransforListener {
    public void change(float f1, float f2, int i);
}

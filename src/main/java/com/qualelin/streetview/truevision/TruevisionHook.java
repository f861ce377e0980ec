/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.qualelin.streetview.truevision;

public interface TruevisionHook
{
}

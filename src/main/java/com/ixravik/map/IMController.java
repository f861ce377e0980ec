/*
 * Declares an empty class that the Keep annotation preserves from ProGuard shrinking.
 */
package com.ixravik.map;

import proguard.annotation.Keep;

@Keep
public class IMController {

}

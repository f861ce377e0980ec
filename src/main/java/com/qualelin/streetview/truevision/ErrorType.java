/*
 * Integer error codes held as public constants with the values 100, 101, 103 and 104.
 */
package com.qualelin.streetview.truevision;

public class ErrorType {
    public static final int NET_ERROR = 100;
    public static final int SLT_MAP_ERROR = 101;
    public static final int TUREMAPEXCEPTION = 103;
    public static final int SERVICE_ERROR = 104;
}

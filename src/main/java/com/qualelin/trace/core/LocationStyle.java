package com.qualelin.trace.core;

/**
 * 定位来源：LOCATION 由 SDK 自己定位，CUSTOMER 由应用通过 setLocationCustom 提供位置。
 */
public enum LocationStyle {
    LOCATION, CUSTOMER
}

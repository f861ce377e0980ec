/*
 * Names the four kinds of query a street-view request can make.
 */
package com.qualelin.streetview.common;

/**
 * 请求类型
 */
public enum RequestType {
    STATIONS_BY_POINT, PANORAMA_BY_POINT, STATIONS_IN_RANGE, PANORAMA_BY_ID
}

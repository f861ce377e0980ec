package com.qualelin.api.navi.model;

/**
 * 算路时需要避让的范围
 */
public class NaviAvoidBound {
}

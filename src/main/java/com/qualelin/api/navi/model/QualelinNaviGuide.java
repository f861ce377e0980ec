package com.qualelin.api.navi.model;

/**
 * 导航引导信息（路线中的一段）
 */
public class QualelinNaviGuide {
}

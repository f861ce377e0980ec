/*
 * Holds app-wide static settings: mutable scale, app name and channel, plus constants for a
 * user-agent string built from the maps SDK version and the build type.
 */
package com.ixravik.map.log;

import com.qualelin.api.maps.MapsInitializer;

/**
 * 应用名、版本信息以及打包的类型
 * 
 */

public class ConfigableConstDecode {
	public static float scale = 0.9f;
	public static String appName = "ixravik";
	public static String channel = "";
	/** 版本信息：系统、应用名与SDK版本 */
	public static final String userAgent = "Android IxraVik "
			+ MapsInitializer.getVersion().substring(0,MapsInitializer.getVersion().length());
	/** 记录APK打包版本 */
	public static final BuildType buildType = BuildType.PUBLIC;
	
	public enum BuildType {
		PUBLIC,
		OTHER;
	}
}

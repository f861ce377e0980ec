/*
 * Holds one storage card's kind, inner or external, with its path; the no-argument constructor
 * leaves both null.
 */
package com.ixravik.map.util;

public class SdCardInfo {
	public SDCardType cardType;
	// 卡路径
	public String path = null;

	public SdCardInfo() {
	};

	public SdCardInfo(SDCardType cardType, String path) {
		super();
		this.cardType = cardType;
		this.path = path;
	}

	public static enum SDCardType {
		INNERCARD, EXTERNALCARD
	}

	

}

/*
 * Checked exception raised when SDKInfo.createSDKInfo.build() finds a required field missing.
 */
package com.qualelin.api.mapcore.util;

public class IMMapCoreException extends Exception {
	public IMMapCoreException(String message) {
		super(message);
	}
}

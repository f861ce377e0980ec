/*
 * Checked exception thrown when a city's downloaded files cannot be deleted.
 */
package com.qualelin.api.mapcore.util;

public class MapException extends Exception {
	public MapException(String message) {
		super(message);
	}
}

/*
 * Declares a BaseTask subclass whose getType returns the fixed code "d".
 */
package com.qualelin.api.mapcore.util;

class FallbackRequest extends BaseTask {
	@Override
	public String getType() {
		return "d";
	}

}

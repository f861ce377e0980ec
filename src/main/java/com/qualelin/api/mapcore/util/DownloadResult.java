/*
 * Carries the outcome of a fetch: a success flag and the returned text, which OfflineMapManager2
 * parses only when the flag is true.
 */
package com.qualelin.api.mapcore.util;

/**
 * 处理结果。
 *
 */
public class DownloadResult{
	
	/**
	 * 是否成功
	 */
	private boolean success;
	
	private String result;
	
	public String getResult() {
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
}

package com.qualelin.streetview.exception;

/**
 * streetview API 中抛出的异常。
 */
public class StreetViewException extends Throwable{
	/**
	 * 构造函数
	 */
	public StreetViewException () {
	}
	
	/**
	 * 构造函数
	 * @param message 						异常描述信息
	 */	
	public StreetViewException (String message) {
		mMessage = message;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage() 
	 */	
	@Override
	public String getMessage() {
		// Reads this class's own field, not Throwable's message, so it is null after the
		// no-argument constructor.
		return mMessage;
	}
	
	public void setMessage(String msg) {
		mMessage = msg;
	}
	
	private String mMessage = null;
}

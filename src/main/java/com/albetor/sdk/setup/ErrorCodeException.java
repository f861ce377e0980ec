/*
 * Checked exception that carries an integer error code beside its message, read back through
 * getErrorCode.
 */
package com.albetor.sdk.setup;

public final class ErrorCodeException extends Exception {

    private static final long serialVersionUID = 4484790732239291473L;

    private final int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

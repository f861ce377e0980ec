/*
 * Base holder for a response's status and message. Both are null until set, and toString prints
 * null for unset fields.
 */
package com.qualelin.trace.module.response;

/**
 * 请求接口返回的状态码和信息，其余结果类都继承它。status 为 "0" 表示成功。
 */
public class Result {
    private String status;
    private String message;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Result{status='" + status + "', message='" + message + "'}";
    }
}

/*
 * Carries the outcome of a report: success and total counts, a status that stays -1 until set, and
 * error points keyed by long. The package-private fields can also be set directly by other classes
 * in this package.
 */
package com.qualelin.trace.core;

import java.util.Map;

public class ReportResult {
    int success;
    int status = -1;
    int total;
    Map<Long, Long> errorPoints;
    private String message = null;

    public Map<Long, Long> getErrorPoints() {
        return this.errorPoints;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setErrorPoints(Map<Long, Long> errorPionts) {
        this.errorPoints = errorPionts;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String toString() {
        return "ReportResult{success=" + this.success + ", status=" + this.status + ", total=" + this.total + ", error_points=" + this.errorPoints + ", message='" + this.message + '\'' + '}';
    }
}

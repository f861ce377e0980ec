package com.albetor.sdk.config;

/**
 * 日志上报策略: lines per report (num), lines in all (totalNum) and where reports go (reportUrl).
 * Nothing is reported until a config sets them; a negative totalNum means no limit.
 */
public final class LogPolicy {

    private int num = 0;
    private int totalNum = 0;
    private String reportUrl = "";

    public final int getNum() {
        return num;
    }

    public final void setNum(int num) {
        this.num = num;
    }

    public final int getTotalNum() {
        return totalNum;
    }

    public final void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public final String getReportUrl() {
        return reportUrl;
    }

    public final void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public final boolean isUnlimited() {
        return totalNum < 0;
    }
}

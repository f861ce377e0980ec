/*
 * Only buildPayload is abstract. It turns AppConfig entries into the payload text.
 */
package com.qualelin.trace.net;

import com.qualelin.trace.model.AppConfig;

import java.util.List;

/**
 * 日志上传器的钩子。优先级、类型名、写入器和签名各有两个名字（getPriority/getRetryLimit、
 * getName/getType、createCallback/createWriter、signData/buildSignedKey），子类覆盖每对中的一个即可。
 */
public abstract class BaseUploader {

    /**
     * Each pair below delegates to its partner. A subclass overriding getRetryLimit alone gets
     * that value from getPriority too. Overriding neither method of a pair makes either call
     * recurse until a StackOverflowError.
     */
    protected int getPriority() {
        return getRetryLimit();
    }

    protected int getRetryLimit() {
        return getPriority();
    }

    protected String getName() {
        return getType();
    }

    protected String getType() {
        return getName();
    }

    protected LogWriter2 createCallback(LogStore store) {
        return createWriter(store);
    }

    protected LogWriter2 createWriter(LogStore store) {
        return createCallback(store);
    }

    protected String signData(String payload) {
        return buildSignedKey(payload);
    }

    protected String buildSignedKey(String payload) {
        return signData(payload);
    }

    protected abstract String buildPayload(List<AppConfig> configs);
}

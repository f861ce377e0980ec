// Stand-in for the albetor tunnel service (outside native code): the request message handed to the
// service, with its fields written one "name=value" line each (repeated fields once per value).
package com.albetor.android.matoid.service.mtunnel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TunnelRequest {

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, List<Object>> repeated = new LinkedHashMap<>();

    private TunnelRequest set(String name, Object value) {
        fields.put(name, value);
        return this;
    }

    private TunnelRequest add(String name, Object value) {
        repeated.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }

    public TunnelRequest setTunnelMode(TunnelMode v) { return set("tunnelMode", v); }
    public TunnelRequest setAppKey(String v) { return set("appKey", v); }
    public TunnelRequest setUserAgent(String v) { return set("userAgent", v); }
    public TunnelRequest setListenHost(String v) { return set("listenHost", v); }
    public TunnelRequest setListenPort(int v) { return set("listenPort", v); }
    public TunnelRequest setAppId(String v) { return set("appId", v); }
    public TunnelRequest setHttpReadTimeout(int v) { return set("httpReadTimeout", v); }
    public TunnelRequest setCompressBody(boolean v) { return set("compressBody", v); }
    public TunnelRequest setAuthKey(String v) { return set("authKey", v); }
    public TunnelRequest setAppKeyCrc(String v) { return set("appKeyCrc", v); }
    public TunnelRequest setKeepExif(boolean v) { return set("keepExif", v); }
    public TunnelRequest setResizeUrlRegex(String v) { return set("resizeUrlRegex", v); }
    public TunnelRequest setPicUrlRegex(String v) { return set("picUrlRegex", v); }
    public TunnelRequest setResizeRate(int v) { return set("resizeRate", v); }
    public TunnelRequest setSpecDnsUrlRegex(String v) { return set("specDnsUrlRegex", v); }
    public TunnelRequest setDisableMethodPatch(boolean v) { return set("disableMethodPatch", v); }
    public TunnelRequest setConnectionType(ConnectionType v) { return set("connectionType", v); }
    public TunnelRequest setNetworkId(int v) { return set("networkId", v); }
    public TunnelRequest setWebpEnabled(boolean v) { return set("webpEnabled", v); }
    public TunnelRequest setWebpSupport(WebpSupport v) { return set("webpSupport", v); }
    public TunnelRequest addHeader(String v) { return add("header", v); }
    public TunnelRequest addRuleName(String v) { return add("ruleName", v); }
    public TunnelRequest addRuleProtocol(ProtocolType v) { return add("ruleProtocol", v); }
    public TunnelRequest addRuleTag(String v) { return add("ruleTag", v); }
    public TunnelRequest addRuleWeight(int v) { return add("ruleWeight", v); }
    public TunnelRequest addRuleAccessType(AccessType v) { return add("ruleAccessType", v); }
    public TunnelRequest addRulePattern(String v) { return add("rulePattern", v); }

    public TunnelRequest build() {
        return this;
    }

    public byte[] toByteArray() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        for (Map.Entry<String, List<Object>> e : repeated.entrySet()) {
            for (Object v : e.getValue()) {
                sb.append(e.getKey()).append('=').append(v).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}

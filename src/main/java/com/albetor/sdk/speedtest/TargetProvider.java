package com.albetor.sdk.speedtest;

import com.albetor.sdk.config.NodeConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 测速目标: the config's node IPs, and one HTTP GET request text per probe URL. Probing is on
 * for probe type 1 with both lists present.
 */
public final class TargetProvider {

    private final List<String> ips = new ArrayList<String>();
    private final List<String> payloads = new ArrayList<String>();
    private final boolean enabled;

    public TargetProvider(NodeConfig config) {
        if (config.nodeList != null) {
            ips.addAll(config.nodeList);
        }
        if (config.probeUrlList != null) {
            for (String probeUrl : config.probeUrlList) {
                try {
                    URL url = new URL(probeUrl);
                    String path = url.getFile().length() == 0 ? "/" : url.getFile();
                    payloads.add("GET " + path + " HTTP/1.1\r\nHost: " + url.getAuthority()
                            + "\r\nConnection: close\r\n\r\n");
                } catch (Exception e) {
                    // a malformed URL is not probed
                }
            }
        }
        enabled = config.probeType == 1 && !ips.isEmpty() && !payloads.isEmpty();
    }

    public final List<String> getIps() {
        return ips;
    }

    public final List<String> getPayloads() {
        return payloads;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}

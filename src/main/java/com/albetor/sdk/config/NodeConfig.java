package com.albetor.sdk.config;

import java.util.List;

/**
 * 测速节点配置: the node IPs, the probe type and, for probe type 1, the URLs to probe.
 */
public final class NodeConfig {
    public List<String> nodeList;
    public int probeType;
    public List<String> probeUrlList;
}

/*
 * Turns the SDK config, app config, device info and the network policy for a network type into one
 * serialized TunnelRequest. buildRequest first fills the fixed and app-level fields. It then
 * applies the policy's connection, auth, compression and WebP settings, and finally appends
 * routing rules in the order buildRules produces them. The policy step runs second, so its auth
 * key and compress flag replace the values copied from SdkConfig. The WebP probe result is cached
 * in the key-value store, so the sample images are decoded only once. The result is null when no
 * policy exists for the network type or when building fails.
 */
package com.albetor.sdk.setup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.albetor.android.matoid.service.mtunnel.AccessType;
import com.albetor.android.matoid.service.mtunnel.ConnectionType;
import com.albetor.android.matoid.service.mtunnel.ProtocolType;
import com.albetor.android.matoid.service.mtunnel.TunnelMode;
import com.albetor.android.matoid.service.mtunnel.TunnelRequest;
import com.albetor.android.matoid.service.mtunnel.WebpSupport;
import com.albetor.sdk.config.DomainRule;
import com.albetor.sdk.config.NetworkPolicy;
import com.albetor.sdk.config.SdkConfig;
import com.albetor.sdk.proxy.KeyValueStore;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyContext;
import com.albetor.sdk.utils.CrashHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 配置隧道请求实现
 */
public final class TunnelConfigBuilder {
    private static final String EMPTY = "";
    /**
     * Supplies every input: the SDK and app configs, device info, key-value store, Android Context
     * and current network type.
     */
    private final ProxyContext proxyContext;

    public TunnelConfigBuilder(ProxyContext proxyContext) {
        this.proxyContext = proxyContext;
    }

    public final ProxyContext getProxyContext() {
        return this.proxyContext;
    }

    /**
     * Order matters: fillWebpStatus must follow fillRequest so the policy values win, and rules
     * come after both. Runtime exceptions thrown before build, such as from a malformed
     * resize-rate string, are not caught here and reach the caller.
     */
    public final byte[] buildRequest(int networkType) {
        SdkConfig config = this.proxyContext.getSdkConfig();
        NetworkPolicy np = config.getNetworkPolicy(networkType);
        if (np == null) {
            return null;
        }
        TunnelRequest request = new TunnelRequest();
        fillRequest(request, config);
        fillWebpStatus(request, np);
        for (TunnelRule rule : buildRules(config, np)) {
            applyRule(request, rule);
        }
        try {
            return request.build().toByteArray();
        } catch (Throwable e) {
            CrashHandler.getInstance().recordCrash(e);
        }
        return null;
    }

    private void fillRequest(TunnelRequest request, SdkConfig config) {
        AppConfig appConfig = this.proxyContext.getAppConfig();
        ClientInfo2 ci = this.proxyContext.getClientInfo();
        request.setTunnelMode(TunnelMode.DEFAULT);
        request.setAppKey(appConfig.getAppKey());
        request.setUserAgent(ci.getUserAgent());
        request.setListenHost("127.0.0.1");  //选项为127.0.0.1的IP地址
        request.setListenPort(8123);
        request.setAppId(appConfig.getAppId());
        request.setHttpReadTimeout(config.getHttpReadTimeout());
        request.setCompressBody(config.isCompressBody());
        String authKey = config.getAuthKey();
        // The config's auth key is applied only when non-null, but fillWebpStatus later sets the
        // policy's auth key with no check.
        if (authKey != null) {
            request.setAuthKey(authKey);
        }
        // The app key must be non-null. Its default-charset bytes are CRC32-hashed and sent as
        // lowercase hex without leading zeros, e.g. a checksum of 0x00ABCDEF becomes "abcdef".
        byte[] authBytes = appConfig.getAppKey().getBytes();
        CRC32 crc = new CRC32();
        crc.update(authBytes);
        request.setAppKeyCrc(Long.toHexString(crc.getValue()));
        request.setKeepExif(!config.isDeleteExif());
        request.setResizeUrlRegex(config.getResizeUrlRegex());
        request.setPicUrlRegex(config.getPicUrlRegex());
        request.setResizeRate(computeResizeRate(config.getResizeRate()));
        String[] headers = buildHeaders();
        for (String header : headers) {
            request.addHeader(header);
        }
        String specDnsUrlRegex = config.getSpecDnsUrlRegex();
        if (!TextUtils.isEmpty(specDnsUrlRegex)) {
            request.setSpecDnsUrlRegex(specDnsUrlRegex);
        }
        request.setDisableMethodPatch(false);
    }

    /**
     * Returns 100 for a null or empty table string and otherwise looks up the longer screen edge.
     * E.g. with table "720,80;1080,60", a 1080x1920 screen checks 1920 and gets 60, while a
     * 600-pixel edge matches nothing and gets 100.
     */
    private int computeResizeRate(String resizeRate) {
        if (TextUtils.isEmpty(resizeRate)) {
            return 100;
        }
        ClientInfo2 dm = this.proxyContext.getClientInfo();
        int pixels = Math.max(dm.getWidth(), dm.getHeight());
        MessageFormat.format("display (width,hgitht) = ({0},{1})", dm.getWidth(), dm.getHeight());
        ResizeRateTable table = new ResizeRateTable(resizeRate);
        int rate = table.lookup(pixels);
        MessageFormat.format("resizeRate: {0}, resolution: {1}, rate: {2}", resizeRate, pixels, rate);
        return rate;
    }

    /**
     * Mode 0 enables WebP when the probe finds alpha support or the policy's WebP level is 2;
     * otherwise it disables WebP and forces connection type NONE. Mode 1 always enables WebP with
     * the probed support, and any other mode disables it.
     */
    private void fillWebpStatus(TunnelRequest request, NetworkPolicy np) {
        ConnectionType connectionType = toConnectionType(np);
        request.setConnectionType(connectionType);
        request.setNetworkId(np.getId());
        request.setAuthKey(np.getAuthKey());
        request.setCompressBody(np.isCompressBody());
        switch (np.getMode()) {
            case 0: {
                // Only IOException is caught here, so a runtime error from getWebpSupport
                // propagates; mode 1 instead catches every Exception.
                try {
                    WebpSupport webpSupport = getWebpSupport(np.isWebpCheckDisabled());
                    if (webpSupport == WebpSupport.WITH_ALPHA) {
                        request.setWebpEnabled(true);
                        request.setWebpSupport(webpSupport);
                    } else if (np.getWebpLevel() == 2) {
                        request.setWebpEnabled(true);
                        request.setWebpSupport(webpSupport);
                    } else {
                        request.setWebpEnabled(false);
                        // Replaces the connection type set above, so in mode 0 a device without
                        // alpha support and a level other than 2 goes out as NONE.
                        request.setConnectionType(ConnectionType.NONE);
                    }
                } catch (IOException e) {
                    // webp status stays unset
                }
                break;
            }
            case 1: {
                try {
                    WebpSupport webpSupport = getWebpSupport(np.isWebpCheckDisabled());
                    request.setWebpEnabled(true);
                    request.setWebpSupport(webpSupport);
                } catch (Exception e) {
                    // webp status stays unset
                }
                break;
            }
            default: {
                request.setWebpEnabled(false);
                break;
            }
        }
    }

    /**
     * When the flag is true, both the probe and the cache are skipped and UNSUPPORTED is returned.
     * Otherwise a stored value of -1 means not yet probed; the alpha sample is tried first, so a
     * device that decodes both samples records WITH_ALPHA.
     */
    private WebpSupport getWebpSupport(boolean isDefaultSupported) throws IOException {
        WebpSupport supportStatus = WebpSupport.UNSUPPORTED;
        if (isDefaultSupported) {
            return supportStatus;
        }
        KeyValueStore keyValueStore = this.proxyContext.getKeyValueStore();
        Context context = this.proxyContext.getContext();
        int ordinal = keyValueStore.getInt("wsg_support", -1);
        if (ordinal == -1) {
            // probe decoder support with the bundled sample images and remember the result
            if (Build.VERSION.SDK_INT < 14) {
                supportStatus = WebpSupport.UNSUPPORTED;
            } else if (canDecodeAsset(context, "has_alpha.wsg")) {
                supportStatus = WebpSupport.WITH_ALPHA;
            } else if (canDecodeAsset(context, "no_alpha.wsg")) {
                supportStatus = WebpSupport.NO_ALPHA;
            } else {
                supportStatus = WebpSupport.UNSUPPORTED;
            }
            // On later calls the stored number is used as an index into allValues(), so getValue
            // must equal the status's position there; otherwise a different status comes back or
            // ArrayIndexOutOfBoundsException is thrown.
            keyValueStore.setWebpSupport(supportStatus.getValue());
        } else {
            supportStatus = WebpSupport.allValues()[ordinal];
        }
        return supportStatus;
    }

    /**
     * A missing asset makes open throw IOException, which reaches the caller. decodeStream returns
     * null for data it cannot decode, which gives false, and the stream is closed even if decoding
     * throws.
     */
    private static boolean canDecodeAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(in) != null;
        } finally {
            in.close();
        }
    }

    /**
     * Rules come in a fixed order: a constant first rule, an optional signal rule, one rule per
     * regex rule of each domain rule, an optional filtered-URL rule, an optional special-connect
     * rule, and always last the allowed-URL rule. There are therefore at least two rules; e.g. no
     * signal, filtered or special regex plus domain rules holding three regex rules in all gives
     * five.
     */
    private static List<TunnelRule> buildRules(SdkConfig config, NetworkPolicy np) {
        List<TunnelRule> tunnelRules = new ArrayList();
        boolean useVIP = np.isVip();
        {
            TunnelRule rule = new TunnelRule();
            rule.name = "maa";
            rule.pattern = "examplecdn";
            rule.tag = EMPTY;
            rule.weight = 0;
            rule.protocol = ProtocolType.DEFAULT;
            rule.accessType = AccessType.DEFAULT;
            tunnelRules.add(rule);
        }
        {
            String signal = config.getSignal();
            if (!TextUtils.isEmpty(signal)) {
                TunnelRule rule = new TunnelRule();
                rule.name = EMPTY;
                rule.pattern = signal;
                rule.tag = EMPTY;
                rule.weight = 0;
                rule.protocol = ProtocolType.DEFAULT;
                rule.accessType = AccessType.DEFAULT;
                tunnelRules.add(rule);
            }
        }
        for (DomainRule domainRule : config.getDomainRules()) {
            for (DomainRule.RegexRule regexRule : domainRule.getRegexRules()) {
                TunnelRule rule = new TunnelRule();
                rule.name = domainRule.getPrefix();
                rule.pattern = regexRule.getRegex();
                rule.tag = domainRule.getDomain();
                // weight carries the regex rule's port. The access type uses the one-argument
                // mapping, where code 1 means TYPE_1.
                rule.weight = regexRule.getPort();
                rule.protocol = toProtocolType(domainRule.getBillingType());
                rule.accessType = toAccessType(regexRule.getProtocol());
                tunnelRules.add(rule);
            }
        }
        {
            String filteredRegex = config.getFilteredUrlRegex();
            if (!TextUtils.isEmpty(filteredRegex)) {
                TunnelRule rule = new TunnelRule();
                rule.name = "maa";
                rule.pattern = filteredRegex;
                rule.tag = EMPTY;
                rule.weight = 0;
                rule.protocol = ProtocolType.DEFAULT;
                rule.accessType = AccessType.DEFAULT;
                tunnelRules.add(rule);
            }
        }
        {
            String maaSpecialRegex = config.getSpecialConnectRegex();
            if (!TextUtils.isEmpty(maaSpecialRegex)) {
                TunnelRule rule = new TunnelRule();
                rule.name = "maa";
                rule.pattern = maaSpecialRegex;
                rule.tag = np.getTag();
                rule.weight = np.getPort();
                rule.protocol = toProtocolType(config.getMaaBillingType());
                rule.accessType = toAccessType(1, useVIP);
                tunnelRules.add(rule);
            }
        }
        {
            String maaAllowedRegex = config.getAllowedUrlRegex();
            if (TextUtils.isEmpty(maaAllowedRegex)) {
                // An empty or null allowed regex falls back to matching everything, so this last
                // rule is always added.
                maaAllowedRegex = ".*";
            }
            TunnelRule rule = new TunnelRule();
            rule.name = "maa";
            rule.pattern = maaAllowedRegex;
            rule.tag = np.getTag();
            rule.weight = np.getPort();
            rule.protocol = toProtocolType(config.getMaaBillingType());
            rule.accessType = toAccessType(np.getAccessProtocol(), useVIP);
            tunnelRules.add(rule);
        }
        return tunnelRules;
    }

    /**
     * Each rule makes the same six add calls in the same order, so the k-th value passed to each
     * adder belongs to the k-th rule.
     */
    private static void applyRule(TunnelRequest request, TunnelRule rule) {
        request.addRuleName(rule.name);
        request.addRuleProtocol(rule.protocol);
        request.addRuleTag(rule.tag);
        request.addRuleWeight(rule.weight);
        request.addRuleAccessType(rule.accessType);
        request.addRulePattern(rule.pattern);
    }

    /**
     * Always returns the network header, then the version header, plus a prefetch header with an
     * empty value when prefetch control is on; fillRequest adds them to the request in that order.
     */
    public final String[] buildHeaders() {
        ProxyContext context = this.proxyContext;
        SdkConfig config = context.getSdkConfig();
        NetworkType connectivity = context.getNetworkType();
        NetworkKind current = NetworkKind.fromName(context.getClientInfo().getNetwork());
        List<String> required = new ArrayList();
        String matoNetwork = MessageFormat.format("MATO-NET: {0},{1}", current.getName(), connectivity.getTypeName());
        String version = MessageFormat.format("MATO-VERSION: {0},{1}", Proxy.getVersion(), config.getServiceType());
        required.add(matoNetwork);
        required.add(version);
        if (config.isPrefetchControl()) {
            required.add("X-Maa-Prefetching: ");
        }
        return required.toArray(new String[required.size()]);
    }

    private static void fillExtras(SdkConfig config, NetworkPolicy np, TunnelRequest request) {
    }

    private static void handleNetworkType(int networkType) {
    }

    /**
     * Mode 3 returns NONE before the connection type is read. Codes 4 and 5 share TYPE_4, and
     * unknown codes fall back to TYPE_1, the same as code 1.
     */
    private static ConnectionType toConnectionType(NetworkPolicy np) {
        if (np.getMode() == 3) {
            return ConnectionType.NONE;
        }
        switch (np.getConnectionType()) {
            case 1:
                return ConnectionType.TYPE_1;
            case 2:
                return ConnectionType.TYPE_2;
            case 3:
                return ConnectionType.TYPE_3;
            case 4:
            case 5:
                return ConnectionType.TYPE_4;
            default:
                return ConnectionType.TYPE_1;
        }
    }

    /**
     * Code 0 gives TYPE_1 whatever the VIP flag. Codes 1 to 3 give TYPE_2 to TYPE_4, or three
     * steps higher with VIP, e.g. 2 with VIP gives TYPE_6. Anything else gives DEFAULT.
     */
    private static AccessType toAccessType(int protocol, boolean vip) {
        switch (protocol) {
            case 0:
                return AccessType.TYPE_1;
            case 1:
                if (vip) return AccessType.TYPE_5;
                return AccessType.TYPE_2;
            case 2:
                if (vip) return AccessType.TYPE_6;
                return AccessType.TYPE_3;
            case 3:
                if (vip) return AccessType.TYPE_7;
                return AccessType.TYPE_4;
            default:
                return AccessType.DEFAULT;
        }
    }

    /**
     * Maps codes 1 to 7 straight to TYPE_1 to TYPE_7, and 0 or any other code to DEFAULT. This
     * differs from the two-argument overload, where 0 means TYPE_1.
     */
    private static AccessType toAccessType(int accessType) {
        switch (accessType) {
            case 1:
                return AccessType.TYPE_1;
            case 2:
                return AccessType.TYPE_2;
            case 3:
                return AccessType.TYPE_3;
            case 4:
                return AccessType.TYPE_4;
            case 5:
                return AccessType.TYPE_5;
            case 6:
                return AccessType.TYPE_6;
            case 7:
                return AccessType.TYPE_7;
            default:
                return AccessType.DEFAULT;
        }
    }

    /**
     * Billing codes 1 to 3 map to TYPE_1 to TYPE_3; any other code, 0 included, gives DEFAULT.
     */
    private static ProtocolType toProtocolType(int billingType) {
        switch (billingType) {
            case 1:
                return ProtocolType.TYPE_1;
            case 2:
                return ProtocolType.TYPE_2;
            case 3:
                return ProtocolType.TYPE_3;
            default:
                return ProtocolType.DEFAULT;
        }
    }

    /**
     * Parses "threshold,rate" pairs separated by semicolons. A trailing semicolon is harmless
     * because split drops trailing empty strings. A pair without a comma throws
     * ArrayIndexOutOfBoundsException, and spaces or non-numeric text throw NumberFormatException.
     */
    public static final class ResizeRateTable {
        private final List<ResizeRateEntry> entries = new ArrayList();

        public ResizeRateTable(String s) {
            String[] rates = s.split(";");
            for (int i = 0; i < rates.length; i++) {
                String[] parts = rates[i].split(",");
                ResizeRateEntry e = new ResizeRateEntry();
                e.maxWidth = Integer.valueOf(parts[0]);
                e.rate = Integer.valueOf(parts[1]);
                entries.add(e);
            }
            // Sorting the largest threshold first lets lookup return the rate of the largest
            // threshold not above the resolution. Entries with equal thresholds keep their input
            // order, because the sort is stable.
            Collections.sort(entries);
        }

        /**
         * Returns 100 when the resolution is below every threshold. When two entries share a
         * threshold, the one listed first in the string wins.
         */
        public final int lookup(int resolution) {
            for (ResizeRateEntry e : entries) {
                if (resolution >= e.maxWidth) {
                    return e.rate;
                }
            }
            return 100;
        }

        static final class ResizeRateEntry implements Comparable {
            public int maxWidth;
            public int rate;

            @Override
            public final int compareTo(Object rhs) {
                ResizeRateEntry that = (ResizeRateEntry) rhs;
                if (maxWidth > that.maxWidth) {
                    return -1;
                } else if (maxWidth < that.maxWidth) {
                    return 1;
                } else {
                    return 0;
                }
            }

            private int compareByMaxWidth(ResizeRateEntry that) {
                if (maxWidth > that.maxWidth) {
                    return -1;
                } else if (maxWidth < that.maxWidth) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * A plain holder that applyRule copies field by field into the request. weight holds a port
     * for domain and network-policy rules and 0 for the others.
     */
    static final class TunnelRule {
        public String name;
        public String pattern;
        public String tag;
        public int weight;
        public ProtocolType protocol;
        public AccessType accessType;
    }
}

/*
 * Fills an existing SdkConfig from a JSON text, overwriting only the values whose keys are present
 * and, for most fields, keeping the object's current values as defaults for the rest. parseConfig
 * is the entry point. It reads the top-level values first, then the optimizationPolicy object: its
 * per-network objects go to parseNetworkPolicy and its multiplatforms array goes to
 * parseDomainRules. Node and probe settings are read last. Several string values arrive
 * Base64-encoded and pass through optDecodedString, which leaves missing or empty values undecoded
 * and yields null when decoding fails. Failures are reported to CrashHandler and turned into a
 * false result rather than thrown.
 */
package com.albetor.sdk.config;

import android.text.TextUtils;
import android.util.Base64;

import com.albetor.sdk.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses the origin config json string into a SdkConfig.
 *
 */
public final class ConfigParser {

    private static final String EMPTY = "";

    /**
     * Top-level keys read by parseConfig from the root JSON object; the values inside the
     * logPolicy object use KEY_NUM, KEY_REPORT_URL and KEY_TOTAL_NUM.
     */
    private static final String KEY_LOG_POLICY = "logPolicy";
    private static final String KEY_NUM = "num";
    private static final String KEY_REPORT_URL = "reportUrl";
    private static final String KEY_TOTAL_NUM = "totalNum";
    private static final String KEY_EXPIRED_TIME = "expiredTime";
    private static final String KEY_ANALYSIS_POLICY = "analysisPolicy";
    private static final String KEY_SERVICE_TYPE = "serviceType";
    private static final String KEY_SHOW_TOAST = "showToast";
    private static final String KEY_OPTIMIZATION_POLICY = "optimizationPolicy";
    private static final String KEY_CRASH_LOG_REPORT_URL = "crashLogReportUrl";
    private static final String KEY_FILTERED_URL_REGEX = "filteredUrlRegex";
    private static final String KEY_ALLOWED_URL_REGEX = "allowedUrlRegex";
    private static final String KEY_HTTP_READ_TIMEOUT = "httpReadTimeout";
    private static final String KEY_DELETE_EXIF = "deleteExif";
    private static final String KEY_PACKAGE_SUFFIX = "packageSuffix";
    private static final String KEY_SPECIAL_CONNECT_REGEX = "specialConnectRegex";
    private static final String KEY_PREFETCH_CONTROL = "prefetchControl";
    private static final String KEY_COMPRESS_BODY = "compressBody";

    private static final String KEY_ENABLE_SDK = "enableSDK";

    private static final String KEY_NODE_LIST = "nodeList";
    private static final String KEY_AUTH_KEY = "authKey";
    private static final String KEY_PIC_URL_REGEX = "picUrlRegex";
    private static final String KEY_RESIZE_URL_REGEX = "resizeUrlRegex";
    private static final String KEY_RESIZE_RATE = "resizeRate";
    private static final String KEY_MAA_BILLING_TYPE = "maaBillingType";
    private static final String KEY_AUTH_INTERVAL = "authInterval";
    private static final String KEY_SPEC_DNS_URL_REGEX = "specDnsUrlRegex";
    private static final String KEY_ANTI_ATTACK_URL_REGEX = "antiAttackUrlRegex";


    /**
     * Network names inside the optimizationPolicy object; each selects a per-network object that
     * is applied to the NetworkPolicy for capability 2, 3, 4 or 1 respectively.
     */
    private static final String KEY_2G = "_2g";
    private static final String KEY_3G = "_3g";
    private static final String KEY_4G = "_4g";
    private static final String KEY_WIFI = "wifi";
    /**
     * Keys that parseNetworkPolicy reads from one per-network object.
     */
    private static final String KEY_COMPRESSION_POLICY = "compressionPolicy";
    private static final String KEY_PROTOCOL_NAME = "protocol";
    private static final String KEY_COMPRESSION_TYPE = "compressionType";
    private static final String KEY_CACHE_PEER_HOST = "cachePeerHost";
    private static final String KEY_CACHE_PEER_PORT = "cachePeerPort";
    private static final String KEY_FORCE_WSG_DECODE = "forceWsgDecode";
    private static final String KEY_FORCE_GZIP = "forceGzip";
    private static final String KEY_USE_HOST_SUFFIX = "useHostSuffix";
    private static final String KEY_ALWAYS_BACK_SOURCE = "alwaysBackSource";
    private static final String KEY_WSP_INIT_WINDOW = "wspInitWindow";
    private static final String KEY_USE_WMP = "useWmp";
    /**
     * multiplatforms is an array inside optimizationPolicy; the keys that follow name fields of
     * its entries and of their regexList items.
     */
    private static final String KEY_MULTI_PLATFORMS = "multiplatforms";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_PREFIX = "prefix";
    private static final String KEY_BILLING_TYPE = "billingType";
    private static final String KEY_REGEX_LIST = "regexList";
    private static final String KEY_PORT = "port";
    private static final String KEY_REGULAR = "regular";
    /**
     * Same text as KEY_PROTOCOL_NAME; this one is read from regexList items, the other from
     * per-network objects.
     */
    private static final String KEY_PROTOCOL = "protocol";

    /**
     * Top-level keys that parseConfig reads only when nodeList is a non-empty array.
     */
    private static final String KEY_PROBE_TYPE = "probeType";
    private static final String KEY_PROBE_URL_LIST = "probeUrlList";


    protected ConfigParser() {
    }

    /**
     * Builds one DomainRule from a single multiplatforms entry, much like the loop body of
     * parseDomainRules. Missing keys keep the new rule's defaults. Each regexList element becomes
     * a RegexRule appended in array order.
     */
    private static DomainRule parseDomainRule(JSONObject jsonObject) {
        DomainRule rule = new DomainRule();
        rule.setDomain(jsonObject.optString(KEY_DOMAIN, rule.getDomain()));
        rule.setPrefix(jsonObject.optString(KEY_PREFIX, rule.getPrefix()));
        rule.setBillingType(jsonObject.optInt(KEY_BILLING_TYPE, rule.getBillingType()));
        List<DomainRule.RegexRule> regexList = rule.getRegexRules();
        regexList.clear();
        JSONArray regexArray = jsonObject.optJSONArray(KEY_REGEX_LIST);
        if (regexArray != null) {
            int len = regexArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject item = regexArray.optJSONObject(i);
                DomainRule.RegexRule regex = new DomainRule.RegexRule();
                regex.setPort(item.optInt(KEY_PORT, regex.getPort()));
                regex.setProtocol(item.optInt(KEY_PROTOCOL, regex.getProtocol()));
                // A null result, from a missing key or a failed decode, leaves the rule's regex as
                // it was; an empty string is stored as is.
                String regularStr = optDecodedString(item, KEY_REGULAR, true);
                if (regularStr != null) {
                    regex.setRegex(regularStr);
                }
                regexList.add(regex);
            }
        }
        return rule;
    }

    /**
     * Decodes Base64 text with the default flags and builds a String from the bytes using the
     * platform default charset. Malformed input throws inside Base64.decode; the error is recorded
     * with CrashHandler and null is returned, so callers keep their previous value.
     */
    private static String base64Decode(String text) {
        try {
            byte[] result = Base64.decode(text, Base64.DEFAULT);
            return new String(result);
        } catch (Throwable e) {
            CrashHandler.getInstance().recordCrash(e);
        }
        return null;
    }

    /**
     * Reads key as Base64 text. A missing key gives null, the fallback passed to optString, and an
     * empty string is returned without decoding. Anything else goes through base64Decode, which
     * can also return null. Callers treat null as leave unchanged, so an empty value clears a
     * field while an undecodable one does not.
     */
    private static String optDecodedString(JSONObject json, String key, boolean optional) {
        String base64Text = json.optString(key, null);
        return (base64Text == null || base64Text.length() == 0) ? base64Text : base64Decode(base64Text);
    }

    /**
     * Copies a JSON array into a new list in array order. The result is never null, but it can be
     * shorter than the array.
     */
    private static List<String> parseStringList(JSONArray jsonArray) {
        List<String> retList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String strVal = jsonArray.getString(i);
                retList.add(strVal);
            } catch (JSONException e) {
                // entries that can't be read as strings are skipped
            }
        }
        return retList;
    }

    /**
     * Copies num, reportUrl and totalNum onto policy, keeping each current value when its key is
     * absent; parseConfig performs the same three steps inline.
     */
    private static void parseLogPolicy(LogPolicy policy, JSONObject json) {
        policy.setNum(json.optInt(KEY_NUM, policy.getNum()));
        policy.setReportUrl(json.optString(KEY_REPORT_URL, policy.getReportUrl()));
        policy.setTotalNum(json.optInt(KEY_TOTAL_NUM, policy.getTotalNum()));
    }

    /**
     * Replaces the config's domain rules with one DomainRule per object element of jsonArray. The
     * shared list is cleared before filling, so non-object elements are dropped and an array with
     * no objects leaves the config with no rules. Example: an array holding an object with only a
     * domain key, followed by the number 5, yields one rule with that domain, a null prefix and
     * billing type 0.
     */
    private static void parseDomainRules(SdkConfig config, JSONArray jsonArray) {
        List<DomainRule> domainRules = config.getDomainRules();
        domainRules.clear();
        int len = jsonArray.length();
        for (int i = 0; i < len; ++i) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                DomainRule rule = new DomainRule();
                rule.setDomain(item.optString(KEY_DOMAIN, rule.getDomain()));
                rule.setPrefix(item.optString(KEY_PREFIX, rule.getPrefix()));
                rule.setBillingType(item.optInt(KEY_BILLING_TYPE, rule.getBillingType()));
                List<DomainRule.RegexRule> regexList = rule.getRegexRules();
                regexList.clear();
                JSONArray regexArray = item.optJSONArray(KEY_REGEX_LIST);
                if (regexArray != null) {
                    int regexLen = regexArray.length();
                    for (int j = 0; j < regexLen; ++j) {
                        JSONObject regexItem = regexArray.optJSONObject(j);
                        // Non-object entries in regexList are skipped rather than producing empty
                        // rules.
                        if (regexItem == null) {
                            continue;
                        }
                        DomainRule.RegexRule regex = new DomainRule.RegexRule();
                        regex.setPort(regexItem.optInt(KEY_PORT, regex.getPort()));
                        regex.setProtocol(regexItem.optInt(KEY_PROTOCOL, regex.getProtocol()));
                        String regularStr = optDecodedString(regexItem, KEY_REGULAR, true);
                        if (regularStr != null) {
                            regex.setRegex(regularStr);
                        }
                        regexList.add(regex);
                    }
                }
                domainRules.add(rule);
            }
        }

    }

    /**
     * Applies an optimizationPolicy object. Each network key feeds the matching NetworkPolicy. A
     * multiplatforms array, when present, replaces the domain rules; without it, the existing
     * rules stay.
     */
    private static void parseOptimizationPolicy(SdkConfig config, JSONObject json) {
        // Capabilities 2, 3 and 4 pair with the _2g, _3g and _4g objects, and capability 1 pairs
        // with wifi; getNetworkPolicy returns policy 3 for any other number.
        parseNetworkPolicy(config.getNetworkPolicy(2), json.optJSONObject(KEY_2G));
        parseNetworkPolicy(config.getNetworkPolicy(3), json.optJSONObject(KEY_3G));
        parseNetworkPolicy(config.getNetworkPolicy(4), json.optJSONObject(KEY_4G));
        parseNetworkPolicy(config.getNetworkPolicy(1), json.optJSONObject(KEY_WIFI));
        JSONArray multiplatforms = json.optJSONArray(KEY_MULTI_PLATFORMS);
        if (multiplatforms != null) {
            parseDomainRules(config, multiplatforms);
        }
    }

    /**
     * Overwrites each listed NetworkPolicy field whose key is present and keeps the current value
     * otherwise. Nothing happens when either argument is null, which covers a network object
     * missing from the JSON.
     */
    private static void parseNetworkPolicy(NetworkPolicy networkPolicy, JSONObject json) {
        if (networkPolicy != null && json != null) {
            networkPolicy.setCompressionPolicy(json.optInt(KEY_COMPRESSION_POLICY,
                    networkPolicy.getCompressionPolicy()));
            networkPolicy.setProtocol(json.optInt(KEY_PROTOCOL_NAME,
                    networkPolicy.getProtocol()));
            networkPolicy.setCompressionType(json.optInt(KEY_COMPRESSION_TYPE,
                    networkPolicy.getCompressionType()));
            networkPolicy.setCachePeerHost(json.optString(KEY_CACHE_PEER_HOST,
                    networkPolicy.getCachePeerHost()));
            networkPolicy.setCachePeerPort(json.optInt(KEY_CACHE_PEER_PORT,
                    networkPolicy.getCachePeerPort()));

            networkPolicy.setForceGzip(json.optBoolean(KEY_FORCE_GZIP, networkPolicy.isForceGzip()));
            networkPolicy.setForceWsgDecode(json.optBoolean(KEY_FORCE_WSG_DECODE, networkPolicy.isForceWsgDecode()));
            networkPolicy.setUseHostSuffix(json.optBoolean(KEY_USE_HOST_SUFFIX, networkPolicy.isUseHostSuffix()));
            networkPolicy.setAlwaysBackSource(json.optBoolean(KEY_ALWAYS_BACK_SOURCE, networkPolicy.isAlwaysBackSource()));
            networkPolicy.setWspInitWindow(json.optInt(KEY_WSP_INIT_WINDOW, networkPolicy.getWspInitWindow()));
            networkPolicy.setUseWmp(json.optBoolean(KEY_USE_WMP, networkPolicy.isUseWmp()));
        }
    }

    /**
     * parse json string as SdkConfig object
     *
     * @param clientConfig config object would be filled with loaded values
     * @param json 	       json string
     * @return true if parse json successfully, otherwise false
     */
    public static boolean parseConfig(SdkConfig clientConfig, String json) {
        // Null or empty input is rejected before any field is touched, so the config stays exactly
        // as it was.
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            // A syntax error here throws JSONException, which is caught below before anything is
            // assigned. An error thrown later leaves the fields assigned up to that point changed,
            // and the method still returns false.
            JSONObject jb = new JSONObject(json);
            //logPolicy
            JSONObject logPolicyJb = jb.optJSONObject(KEY_LOG_POLICY);
            if (logPolicyJb != null) {
                LogPolicy logPolicy = clientConfig.getLogPolicy();
                logPolicy.setNum(logPolicyJb.optInt(KEY_NUM, logPolicy.getNum()));
                logPolicy.setReportUrl(logPolicyJb.optString(KEY_REPORT_URL, logPolicy.getReportUrl()));
                logPolicy.setTotalNum(logPolicyJb.optInt(KEY_TOTAL_NUM, logPolicy.getTotalNum()));
            }
            // Each opt call takes the config's current value as its fallback, so a key absent from
            // the JSON keeps the existing setting instead of resetting it.
            clientConfig.setExpiredTime(jb.optLong(KEY_EXPIRED_TIME, clientConfig.getExpiredTime()));
            clientConfig.setAnalysisPolicy(jb.optInt(KEY_ANALYSIS_POLICY, clientConfig.getAnalysisPolicy()));
            clientConfig.setServiceType(jb.optInt(KEY_SERVICE_TYPE, clientConfig.getServiceType()));
            clientConfig.setShowToast(jb.optBoolean(KEY_SHOW_TOAST, clientConfig.isShowToast()));

            JSONObject optimizationJB = jb.optJSONObject(KEY_OPTIMIZATION_POLICY);
            if (optimizationJB != null) {
                // Same capability mapping as parseOptimizationPolicy, performed inline.
                parseNetworkPolicy(clientConfig.getNetworkPolicy(2), optimizationJB.optJSONObject(KEY_2G));
                parseNetworkPolicy(clientConfig.getNetworkPolicy(3), optimizationJB.optJSONObject(KEY_3G));
                parseNetworkPolicy(clientConfig.getNetworkPolicy(4), optimizationJB.optJSONObject(KEY_4G));
                parseNetworkPolicy(clientConfig.getNetworkPolicy(1), optimizationJB.optJSONObject(KEY_WIFI));
                // A present multiplatforms array replaces all domain rules, even when it is empty;
                // an absent one leaves them untouched.
                JSONArray multiplatforms = optimizationJB.optJSONArray(KEY_MULTI_PLATFORMS);
                if (multiplatforms != null) {
                    parseDomainRules(clientConfig, multiplatforms);
                }
            }

            // Each Base64 regex below is assigned only when optDecodedString returns non-null. An
            // absent key or undecodable text keeps the old regex, and an empty string clears it.
            String specialConnectRegex = optDecodedString(jb, KEY_SPECIAL_CONNECT_REGEX, true);
            if (specialConnectRegex != null) {
                clientConfig.setSpecialConnectRegex(specialConnectRegex);
            }

            String allowedUrlRegex = optDecodedString(jb, KEY_ALLOWED_URL_REGEX, true);
            if (allowedUrlRegex != null) {
                clientConfig.setAllowedUrlRegex(allowedUrlRegex);
            }

            String filteredUrlRegex = optDecodedString(jb, KEY_FILTERED_URL_REGEX, true);
            if (filteredUrlRegex != null) {
                clientConfig.setFilteredUrlRegex(filteredUrlRegex);
            }
            clientConfig.setHttpReadTimeout(jb.optInt(KEY_HTTP_READ_TIMEOUT, clientConfig.getHttpReadTimeout()));
            clientConfig.setCrashLogReportUrl(jb.optString(KEY_CRASH_LOG_REPORT_URL, clientConfig.getCrashLogReportUrl()));
            clientConfig.setDeleteExif(jb.optBoolean(KEY_DELETE_EXIF, clientConfig.isDeleteExif()));
            clientConfig.setPackageSuffix(jb.optString(KEY_PACKAGE_SUFFIX, clientConfig.getPackageSuffix()));
            clientConfig.setPrefetchControl(jb.optBoolean(KEY_PREFETCH_CONTROL, clientConfig.isPrefetchControl()));
            clientConfig.setCompressBody(jb.optBoolean(KEY_COMPRESS_BODY, clientConfig.isCompressBody()));

            clientConfig.setEnableSdk(jb.optBoolean(KEY_ENABLE_SDK, clientConfig.isEnableSdk()));

            // Unlike the other settings, node data is reset on every parse that gets this far:
            // nodeList and probeUrlList become null and probeType becomes 0. A JSON without
            // nodeList therefore clears nodes set by earlier updates.
            NodeConfig nodeConfig = clientConfig.getNodeConfig();
            nodeConfig.nodeList = null;
            nodeConfig.probeType = 0;
            nodeConfig.probeUrlList = null;
            // 解析节点配置
            JSONArray nodes = jb.optJSONArray(KEY_NODE_LIST);
            // An empty nodeList array counts as absent, so probeType and probeUrlList are not read
            // at all.
            if (nodes != null && nodes.length() > 0) {
                nodeConfig.nodeList = parseStringList(nodes);

                nodeConfig.probeType = jb.optInt(KEY_PROBE_TYPE, nodeConfig.probeType);
                // Probe URLs are read only for probeType 1. Example: a nodeList with two entries
                // and probeType 2 gives a two-item nodeList, probeType 2 and a null probeUrlList.
                if (nodeConfig.probeType == 1) {
                    JSONArray probeUrls = jb.optJSONArray(KEY_PROBE_URL_LIST);
                    if (probeUrls != null) {
                        nodeConfig.probeUrlList = parseStringList(probeUrls);
                    }
                }
            }
            clientConfig.setAuthKey(jb.optString(KEY_AUTH_KEY, clientConfig.getAuthKey()));

            String picUrlRegex = optDecodedString(jb, KEY_PIC_URL_REGEX, true);
            if (picUrlRegex != null) {
                clientConfig.setPicUrlRegex(picUrlRegex);
            }

            String resizeUrlRegex = optDecodedString(jb, KEY_RESIZE_URL_REGEX, true);
            if (resizeUrlRegex != null) {
                clientConfig.setResizeUrlRegex(resizeUrlRegex);
            }
            // Unlike the regex keys around it, resizeRate is stored as plain text without Base64
            // decoding.
            clientConfig.setResizeRate(jb.optString(KEY_RESIZE_RATE, clientConfig.getResizeRate()));

            clientConfig.setMaaBillingType(jb.optInt(KEY_MAA_BILLING_TYPE, clientConfig.getMaaBillingType()));
            // setAuthInterval ignores values of zero or below, so such a value keeps the current
            // interval.
            clientConfig.setAuthInterval(jb.optInt(KEY_AUTH_INTERVAL, clientConfig.getAuthInterval()));

            String spec = optDecodedString(jb, KEY_SPEC_DNS_URL_REGEX, true);
            if (spec != null) {
                clientConfig.setSpecDnsUrlRegex(spec);
            }

            // The antiAttackUrlRegex value is stored through setSignal, which swaps an empty
            // decoded string for the default signal.
            String signal = optDecodedString(jb, KEY_ANTI_ATTACK_URL_REGEX, true);
            if (signal != null) {
                clientConfig.setSignal(signal);
            }

            return true;
        } catch (Throwable thr) {
            // Any Throwable, including runtime errors, is recorded with CrashHandler and turned
            // into a false result instead of propagating.
            CrashHandler.getInstance().recordCrash(thr);
        }
        return false;
    }

    /**
     * parse json object as RegexRule object
     *
     * @param json json object
     * @return DomainRule.RegexRule
     */
    private static DomainRule.RegexRule parseRegexRule(JSONObject json) {
        // Builds one RegexRule from a regexList item. Protocol values outside 1 to 7 are dropped
        // by setProtocol, so the rule keeps its default protocol.
        DomainRule.RegexRule regex = new DomainRule.RegexRule();

        regex.setPort(json.optInt(KEY_PORT, regex.getPort()));
        regex.setProtocol(json.optInt(KEY_PROTOCOL, regex.getProtocol()));
        String regularStr = optDecodedString(json, KEY_REGULAR, true);
        if (regularStr != null) {
            regex.setRegex(regularStr);
        }

        return regex;
    }

    /**
     * parse json string as list of DomainRule objects
     *
     * @param json json string
     * @return List of DomainRule
     */
    private static List<DomainRule> parseMultiPlatformJson(String json) {
        // Parses a JSON array text into domain rules, using a throwaway SdkConfig as the holder.
        // Returns null when the text is not a valid JSON array.
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
        SdkConfig config = new SdkConfig();
        parseDomainRules(config, jsonArray);
        // The returned list belongs to the throwaway config, so it holds only the rules parsed
        // from this array.
        return config.getDomainRules();
    }

}

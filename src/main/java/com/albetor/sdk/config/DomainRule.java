/*
 * Holds one multi-platform domain entry: a domain, a prefix and a billing type, plus a mutable
 * list of RegexRule entries. Each RegexRule carries a port, a protocol code and a regex string.
 * ConfigParser builds an instance, clears the list returned by getRegexRules and fills it in
 * place.
 */
package com.albetor.sdk.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 域名规则
 *
 */
public final class DomainRule {

	/**
	 * Base values reused by the protocol constants in RegexRule.
	 */
	private static int TYPE_0 = 0;
	private static int TYPE_1 = 1;
	private static int TYPE_2 = 2;
	private static int TYPE_3 = 3;

    public DomainRule() {
    }

    private String domain;
    private String prefix;
    /**
     * Created once and handed out by getRegexRules; the parser clears and refills this list in
     * place.
     */
    private List<RegexRule> regexRules = new ArrayList<DomainRule.RegexRule>();
    private int billingType = 0;

    private void setRegexRules(List<RegexRule> regexRules) {
        this.regexRules = regexRules;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setBillingType(int billingType) {
        this.billingType = billingType;
    }

    public final void setDomain(String domain) {
        this.domain = domain;

    }

    /**
     * 获得域名的前缀词
     *
     * @return prefix 前缀词
     */
    public final String getPrefix() {
        return prefix;
    }

    /**
     * 给域名设置前缀词
     *
     * @param prefix 前缀词
     */
    public final void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public final int getBillingType() {
        return billingType;
    }

    public final List<RegexRule> getRegexRules() {
        return regexRules;
    }

    /**
     * 子规则类
     * <br/>包含：protocol协议，端口号，正则表达式
     *
     *
     */
    public static final class RegexRule {

        private static final String EMPTY = "";
		private static int PROTOCOL_NONE = TYPE_0;
		private static int PROTOCOL_1 = TYPE_1;
		private static int PROTOCOL_2 = TYPE_2;
		private static int PROTOCOL_3 = TYPE_3;
		private static int PROTOCOL_4 = 0x4;
		private static int PROTOCOL_5 = 0x5;
		private static int PROTOCOL_6 = 0x6;
		private static int PROTOCOL_7 = 0x7;
        /**
         * Starts at PROTOCOL_NONE, which is 0, and changes only through setProtocol, so a rule
         * built from JSON without a valid protocol keeps 0.
         */
        private int protocol = PROTOCOL_NONE;

        private String regex;
        private int port;

        public RegexRule() {
        }

        public final String getRegex() {
            return regex;
        }

        public final void setRegex(String regex) {
            this.regex = regex;
        }

        /**
         * 设置端口好
         *
         * @param port 端口好
         */
        public final void setPort(int port) {
            this.port = port;
        }

        /**
         * 获得端口号
         *
         * @return port
         */
        public final int getPort() {
            return port;
        }

        /**
         * 有效范围为1到7，其他值会被忽略
         *
         * @param protocol 传入的协议类型
         */
        public final void setProtocol(int protocol) {
            // Example: 5 is stored, while 0, -1 and 8 leave the previous value in place.
            if (!(protocol <= 0 || protocol > PROTOCOL_7)) {
                this.protocol = protocol;
            }
        }

        public final int getProtocol() {
            return protocol;
        }
    }

}

/*
 * The fields are copied once from the builder, and build() refuses to create an instance without a
 * version and a User-Agent.
 */
package com.qualelin.api.mapcore.util;

/**
 * SDK的名称、版本与请求头里的User-Agent，由 {@link createSDKInfo} 生成。
 */
public class SDKInfo {
	String name;
	String version;
	public String useragen;
	String extra;
	/**
	 * The array reference is stored as given, not copied, and stays null unless setPackageName was
	 * called.
	 */
	String[] packageNames;

	private SDKInfo(createSDKInfo builder) {
		this.name = builder.name;
		this.version = builder.version;
		this.useragen = builder.useragen;
		this.extra = builder.extra;
		this.packageNames = builder.packageNames;
	}

	public static class createSDKInfo {
		private String name;
		private String version;
		private String useragen;
		private String extra;
		private String[] packageNames;

		public createSDKInfo(String name, String version, String useragen, String extra) {
			this.name = name;
			this.version = version;
			this.useragen = useragen;
			this.extra = extra;
		}

		/**
		 * Returns the builder so calls can be chained before build().
		 */
		public createSDKInfo setPackageName(String[] packageNames) {
			this.packageNames = packageNames;
			return this;
		}

		/**
		 * 没有版本或User-Agent的SDK信息无法用于请求。
		 */
		public SDKInfo build() throws IMMapCoreException {
			// Empty strings fail just as null does, while name and extra may be null or empty.
			if (version == null || version.length() == 0 || useragen == null || useragen.length() == 0) {
				throw new IMMapCoreException("SDKInfo: version and user agent are required");
			}
			return new SDKInfo(this);
		}
	}
}

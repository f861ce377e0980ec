/*
 * Reads the app's label, package name, version, signing-certificate fingerprint, API key and
 * several service URLs from the package manager and manifest meta-data, and caches each in a
 * static field. Each public getter returns the cached value once it is set; otherwise it queries
 * the package manager. Failures are reported or swallowed instead of thrown. The URL readers keep
 * built-in defaults when the manifest has no value. The truck and offline-cross URLs fall back to
 * whatever getApiUrl resolves.
 */
package com.qualelin.tbt;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.qualelin.tbt.report.ErrorReporter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppInfo2 {
	public static boolean enabled = true;
	
	/**
	 * These caches start empty, and the getters treat an empty value as not yet loaded, so a
	 * lookup that failed is tried again on the next call.
	 */
	private static String appName = "";
	private static String packageName = "";
	private static String versionName = "";
	private static String apiKey = "";
	/**
	 * Starts null rather than empty; TextUtils.isEmpty treats the two alike.
	 */
	private static String sha1Signature;
	
	private static String authUrl = "https://api.nordafen.com/v3/mobile/auth";
	/**
	 * Each Loaded flag means the manifest has been consulted once. It stays true even if that
	 * lookup threw, so later calls return whatever default or fallback the field holds at that
	 * point.
	 */
	private static boolean authUrlLoaded = false;
	private static String apiUrl = "https://api.nordafen.com/v3";
	private static boolean apiUrlLoaded = false;
	private static boolean offlineCrossUrlLoaded = false;
	private static String truckUrl;
	private static boolean truckUrlLoaded = false;
	/**
	 * Set from apiUrl's default when the class loads, because apiUrl is declared above it; a
	 * manifest override of the API URL reaches this field only through readOfflineCrossUrl.
	 */
	private static String offlineCrossUrl = AppInfo2.apiUrl;
	
	public static String getApplicationName(Context context) {
		try {
			if (!TextUtils.isEmpty(appName)) {
				return appName;
			}
			PackageManager pm = context.getPackageManager();
			appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
		} catch (NameNotFoundException e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getApplicationName");
		} catch (Throwable e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getApplicationName");
		}
		return appName;
	}

	public static String getPackageName2(Context context) {
		try {
			if (!TextUtils.isEmpty(packageName)) {
				return packageName;
			}
			packageName = context.getApplicationContext().getPackageName();
		} catch (Throwable e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getPackageName");
		}
		return packageName;
	}

	public static String getApplicationVersion(Context context) {
		try {
			if (!TextUtils.isEmpty(versionName)) {
				return versionName;
			}
			PackageManager pm = context.getPackageManager();
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getApplicationVersion");
		} catch (Throwable e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getApplicationVersion");
		}
		return versionName;
	}

	public static String getSHA1AndPackage(Context context) {
		try {
			if (!TextUtils.isEmpty(sha1Signature)) {
				return sha1Signature;
			}
			// GET_SIGNATURES fills packageinfo.signatures; only the first certificate is
			// fingerprinted.
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			Signature[] signs = packageinfo.signatures;
			Signature sign = signs[0];

			// Despite the name, these are the raw certificate bytes, and they are hashed with
			// SHA-1 below.
			byte[] md5Bytes = sign.toByteArray();
			
			MessageDigest md = MessageDigest.getInstance("SHA1");

			byte[] sha1Bytes = md.digest(md5Bytes);

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < sha1Bytes.length; i++) {
				// Masking with 0xff turns the signed byte into 0..255, so -1 becomes 255 and
				// formats as FF instead of a negative hex string.
				int val = sha1Bytes[i] & 0xff;
				String hexByte = Integer.toHexString(val).toUpperCase(Locale.US);
				// Single-digit values are zero-padded, so 0x0A gives A and becomes 0A; each byte
				// is then exactly two characters followed by a colon.
				if (hexByte.length() == 1) {
					hexValue.append("0");
				}
				hexValue.append(hexByte).append(":");
			}
			// The result is 20 colon-terminated hex pairs followed directly by the package name,
			// e.g. 0A:FF:...: plus the package name.
			hexValue.append(packageinfo.packageName);
			sha1Signature = hexValue.toString();
			return sha1Signature;
		} catch (NameNotFoundException e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getSHA1AndPackage");
		} catch (NoSuchAlgorithmException e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getSHA1AndPackage");
		} catch (Throwable e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getSHA1AndPackage");
		}
		
		return sha1Signature;
	}

	// 读取Key
	private static String readApiKey(Context context)
			throws NameNotFoundException {
		// Reads the key once and caches it; if the meta-data key is missing, getString returns
		// null, the cache stays empty and the read is repeated on the next call.
		if (TextUtils.isEmpty(apiKey)) {

			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Throws NullPointerException when the application has no meta-data; both public
			// callers catch it as Throwable.
			apiKey = applicationInfo.metaData.getString("com.qualelin.apikey");

			// The literal placeholder text is treated the same as having no key.
			if ("请输入您的key".equals(apiKey)) {
				apiKey = "";
			}
		}
		return apiKey;
	}
	
	// 外部读取key
	public static String getApiKeyQuietly(Context context) {
		// Unlike getApiKey, failures here are only printed as stack traces and not sent to
		// ErrorReporter; both methods return the cached key, which may be empty or null.
		try {
			return readApiKey(context);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return AppInfo2.apiKey;
	}

	public static String getApiKey(Context context) {
		try {
			return readApiKey(context);
		} catch (NameNotFoundException e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getKey");
		} catch (Throwable e) {
			ErrorReporter.getInstance().reportException(e, "AppInfo", "getKey");
		}
		return AppInfo2.apiKey;
	}

	private static String readAuthUrl(Context context)
			throws NameNotFoundException {
		// The flag is set before the lookup, so an exception thrown below still marks the URL as
		// loaded.
		if (!authUrlLoaded) {
			authUrlLoaded = true;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Missing meta-data keeps the built-in auth URL. The other readers lack this check and
			// throw instead, and their getters swallow the exception.
			if (applicationInfo == null
					|| applicationInfo.metaData == null) {
				return authUrl;
			}
			String newAuthUrl = applicationInfo.metaData
					.getString("com.qualelin.auth.url");
			if (newAuthUrl != null && newAuthUrl.length() > 0) {
				authUrl = newAuthUrl;
			}
		}
		return authUrl;
	}

	public static String getAuthUrl(Context context) {
		String url = authUrl;
		try {
			url = readAuthUrl(context);
		} catch (Throwable e) {
		}
		return url;

	}

	private static String readApiUrl(Context context)
			throws NameNotFoundException {
		if (!apiUrlLoaded) {
			apiUrlLoaded = true;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String newApiUrl = applicationInfo.metaData
					.getString("com.qualelin.api.url");
			// api.url takes precedence, and route.url is consulted only when api.url is absent or
			// empty; if both are, the built-in default remains.
			if (newApiUrl != null && newApiUrl.length() > 0) {
				apiUrl = newApiUrl;
			} else {
				// fall back to com.qualelin.route.url
				newApiUrl = applicationInfo.metaData
						.getString("com.qualelin.route.url");
				if (newApiUrl != null && newApiUrl.length() > 0) {
					apiUrl = newApiUrl;
				}
			}
		}
		return apiUrl;
	}

	public static String getApiUrl(Context context) {
		String url = apiUrl;
		try {
			url = readApiUrl(context);
		} catch (Throwable e) {
		}
		return url;
	}

	private static String readTruckUrl(Context context)
			throws NameNotFoundException {
		if (!truckUrlLoaded) {
			truckUrlLoaded = true;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String url = applicationInfo.metaData
					.getString("com.qualelin.truck.url");
			if (url != null && url.length() > 0) {
				truckUrl = url;
			} else {
				// Without its own key the truck URL follows the API URL, resolved and cached
				// through getApiUrl.
				truckUrl = getApiUrl(context);
			}
		}

		return truckUrl;
	}

	public static String getTruckUrl(Context context) {
		// truckUrl has no default, so if the first read throws before assigning it, this returns
		// null. Later calls also return null because the loaded flag is already set.
		String url = truckUrl;
		try {
			url = readTruckUrl(context);
		} catch (Throwable e) {

		}
		return url;

	}

	private static String readOfflineCrossUrl(Context context)
			throws NameNotFoundException {
		if (!offlineCrossUrlLoaded) {
			offlineCrossUrlLoaded = true;
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String newOfflineCrossUrl = applicationInfo.metaData
					.getString("com.qualelin.offline.cross.url");
			if (newOfflineCrossUrl != null && newOfflineCrossUrl.length() > 0) {
				offlineCrossUrl = newOfflineCrossUrl;
			} else {
				// Same fallback as the truck URL: without its own key, the resolved API URL is
				// used.
				offlineCrossUrl = getApiUrl(context);
			}
		}
		return offlineCrossUrl;
	}

	public static String getOfflineCrossUrl(Context context) {
		String url = offlineCrossUrl;
		try {
			url = readOfflineCrossUrl(context);
		} catch (Throwable e) {

		}
		return url;
	}

}

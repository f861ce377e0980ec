/*
 * Provides the lowercase MD5 hex digest used by RequestSigner. It also gives a haversine
 * great-circle distance on a sphere of radius 6378137 m.
 */
package com.qualelin.tbt.device;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与距离计算
 */
public class Digest {

    private static final double EARTH_RADIUS = 6378137.0D;

    /**
     * 字符串的 MD5 摘要（小写十六进制）
     */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0–255, so %02x yields exactly two
                // digits; for example, byte -1 prints as ff rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 两点间的球面距离（米）
     */
    public static double calculateDistance(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Example: two points on the equator one degree of longitude apart give dLat 0 and
        // asin(sqrt(a)) ≈ 0.0087266, so about 111,319 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}

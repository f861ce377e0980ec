package com.qualelin.streetview.util.sign;

import com.qualelin.streetview.util.CommonUtil;

import java.security.NoSuchAlgorithmException;

/**
 * 请求签名: appends sign=md5(query) to a URL, so the server can tell a whole request from a cut
 * one.
 */
public class UrlSigner {

    public static String appendSign(String url) {
        int q = url.indexOf('?');
        String query = q < 0 ? "" : url.substring(q + 1);
        try {
            return url + (q < 0 ? "?" : "&") + "sign=" + CommonUtil.md5(query);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return url;
        }
    }
}

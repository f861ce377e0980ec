/*
 * Builds TLS settings for HTTP clients. A platform-default X509 trust manager is looked up once,
 * when the class loads, and wrapped by an anonymous manager whose server check delegates to it.
 * That wrapper is returned by getTrustManager and also backs the socket factory from
 * getSSLSocketFactory. Host names are checked by the platform default verifier. Because the lookup
 * runs in a static initializer, failing to find a manager surfaces as an error on the class's
 * first use.
 */
package com.nordafen.library.okhttp;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认证书和主机名校验的 SSL 配置
 */
public class SSLSocketClient {

    private static final X509TrustManager DEFAULT_TRUST_MANAGER = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // Returns the first X509 manager; the factory may also return managers of other kinds.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the factory offered no X509 manager at all.
        throw new IllegalStateException("No X509TrustManager available");
    }

    private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A server chain passes or fails exactly as the platform default manager decides.
            DEFAULT_TRUST_MANAGER.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Returns the same wrapper instance that the socket factory is built with.
     */
    public static X509TrustManager getTrustManager() {
        return TRUST_ALL;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Each call creates a new context and factory. The null key-manager argument means no
            // client certificate is offered.
            sslContext.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up at each check, so a later change to
                // HttpsURLConnection's default takes effect.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}

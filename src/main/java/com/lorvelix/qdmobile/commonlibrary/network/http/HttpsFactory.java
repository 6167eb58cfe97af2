/*
 * Builds a TLS SSLContext from optional X.509 certificate streams and an optional BKS client key
 * store. It returns the socket factory together with the trust manager, because OkHttp's builder
 * takes the two as a pair. Any failure surfaces as an IllegalStateException.
 */
package com.lorvelix.qdmobile.commonlibrary.network.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds SSL socket factories: trusting the given certificates (or the system's when none are
 * given) and, optionally, presenting a client key from a BKS store.
 */
public final class HttpsFactory {

    /**
     * Holds the built factory and the trust manager that the factory uses.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    private HttpsFactory() {
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default trusted roots;
            // otherwise only the given certificates are trusted.
            tmf.init(certificates == null || certificates.length == 0 ? null : certificateStore(certificates));
            X509TrustManager trustManager = null;
            // If more than one X509 trust manager is returned, the last one is kept.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                }
            }

            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                // A null password becomes an empty one, used both to open the store and to unlock
                // its key.
                char[] pass = password == null ? new char[0] : password.toCharArray();
                KeyStore clientStore = KeyStore.getInstance("BKS");
                clientStore.load(bksFile, pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientStore, pass);
                keyManagers = kmf.getKeyManagers();
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Without a BKS store, keyManagers stays null and no client certificate is presented;
            // the null random source selects the default.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build SSL socket factory", e);
        }
    }

    /**
     * load(null) creates an empty store. Each stream is parsed as one X.509 certificate, stored
     * under its index ("0", "1", ...), and closed after reading.
     */
    private static KeyStore certificateStore(InputStream[] certificates) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);
        int index = 0;
        for (InputStream in : certificates) {
            Certificate certificate = factory.generateCertificate(in);
            keyStore.setCertificateEntry(Integer.toString(index++), certificate);
            in.close();
        }
        return keyStore;
    }
}

/*
 * Builds the TLS pieces for an OkHttp client from the platform's default trust store, and hands
 * out OkHttp's own host name verifier. getSslSocketFactory makes a new SSLContext on each call. It
 * returns that context's socket factory together with the trust manager the context was set up
 * with.
 */
package com.ai.addxnet;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/** TLS settings for the app's own OkHttp clients: the platform's trusted certificates and OkHttp's host name check. */
public final class HttpsUtils {
    /**
     * Holds a socket factory and the trust manager its context was initialised with, so both can
     * be passed on as a matching pair.
     */
    public static final class SSLParams {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    private HttpsUtils() {
    }

    public static SSLParams getSslSocketFactory() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            SSLParams params = new SSLParams();
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    params.trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // With no key managers, no client certificate is offered; a null SecureRandom lets the
            // provider pick its own.
            context.init(null, new TrustManager[]{params.trustManager}, null);
            params.sslSocketFactory = context.getSocketFactory();
            return params;
        } catch (GeneralSecurityException e) {
            // Security setup failures come out as an unchecked exception, so callers need no
            // checked-exception handling.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }
}

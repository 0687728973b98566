package ru.raltenor.base.services;

import android.os.ResultReceiver;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the background request services: holds the state a stop command leaves for the worker
 * (the receiver to answer and whether the running request was broken off) and the TLS choice of
 * the HTTP client.
 */
public abstract class BgScheduller {

    /**
     * Receiver of the pending stop command, answered when the broken-off request ends.
     */
    public volatile ResultReceiver stopActionResultReceiver;

    /**
     * Set when a stop command broke off the running request; cleared before the next one.
     */
    public volatile boolean stopCommandError = false;

    public boolean isStopCommandError() {
        return stopCommandError;
    }

    /**
     * True: the client is limited to the modern TLS connection spec. False: it keeps the default
     * specs and checks server certificates with {@link ServiceTrustManager}.
     */
    public abstract boolean needTLS();

    /**
     * Checks server certificates against the platform's trusted CAs, so the client's own socket
     * factory accepts the same servers as the system one.
     */
    public static class ServiceTrustManager implements X509TrustManager {

        public final X509TrustManager platform;

        public ServiceTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
                if (found == null) {
                    throw new IllegalStateException("No X509TrustManager on this platform");
                }
                platform = found;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }
}

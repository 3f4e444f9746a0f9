/*
 * Builds an SSL socket factory whose server check first defers to the platform's default X.509
 * trust manager. Only when that check throws does it accept the chain, and then only if the first
 * certificate matches one of the listed fingerprints. createSocketFactory finds the default trust
 * manager, wraps it, and initialises an SSLContext with the wrapper. Any failure along the way
 * yields null instead of an exception.
 */
package com.norvefen.api;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.norvefen.util.CertChecker;
import com.norvefen.util.Logger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedSslFactory {

    /**
     * Certificate fingerprints accepted for the server certificate
     * when the default trust check fails
     */
    public static final String[] pins = new String[]{
            "5EC82A5D23B7D52FA7276EED4A281A58088BBED4",
            "CAB821D38AABE1ADEE335E74EE156410B58381AC"
    };

    /**
     * Wrapped trustmanager with additional pinned certificate check
     * @param systemDefault the default TrustManager
     * @return wrapped custom trustmanager, to override the default
     */
    @NonNull
    private X509TrustManager wrapTrustManager(X509TrustManager systemDefault){
        // Client checks and accepted issuers pass straight through to the default manager; only
        // the server check adds behaviour.
        X509TrustManager customTrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {
                systemDefault.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
                    throws CertificateException {

                // A null or empty chain is rejected with an unchecked exception before any trust
                // check runs.
                if (chain == null || chain.length < 1) {
                    throw new IllegalArgumentException("Null or zero-length certificate chain.");
                }
                try{
                    // Any exception from the default check, not only CertificateException, falls
                    // through to a fingerprint comparison on the leaf certificate chain[0]. A
                    // mismatch becomes a CertificateException with a fixed message, while a match
                    // lets the handshake continue.
                    systemDefault.checkServerTrusted(chain, authType);
                }
                catch (Exception exc) {
                    if (!CertChecker.matchesFingerprint(chain[0], pins)){
                        throw new CertificateException("Segera update aplikasi anda");
                    }
                }

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return systemDefault.getAcceptedIssuers();
            }
        };

        return customTrustManager;
    }

    @Nullable
    private SSLContext createSslContext(X509TrustManager customTrust){
        SSLContext sslContext = null;

        try{
            // From API level KITKAT_WATCH upward the context is requested for TLSv1.2; below that,
            // for generic TLS.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                sslContext = SSLContext.getInstance("TLSv1.2");
            }else{
                sslContext = SSLContext.getInstance("TLS");
            }
            // Passing null key managers and a null random source leaves those at their defaults;
            // only the trust managers are replaced.
            sslContext.init(null, new TrustManager[]{customTrust}, null);
        } catch(Exception e) {
            Logger.logException(e);
            sslContext = null;
        }

        return sslContext;
    }


    @Nullable
    private X509TrustManager defaultTrustManager(){
        X509TrustManager defaultManager;
        try{
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore initialises the factory with the platform's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            defaultManager = null;
            // The first X509TrustManager found wins. If none is present the result stays null, and
            // no socket factory is built.
            for (TrustManager tm : trustManagers) {
                if (tm instanceof X509TrustManager) {
                    defaultManager = (X509TrustManager) tm;
                    break;
                }
            }
        }catch (Exception exc){
            Logger.logException(exc);
            defaultManager = null;
        }

        return defaultManager;
    }

    /**
     * Create a new SSL socket factory with certificate pinning and default trust checks
     * @return the socket factory, or null if it could not be created
     */
    public SSLSocketFactory createSocketFactory(){
        // Returns null when either the default trust manager or the SSLContext cannot be obtained.
        SSLSocketFactory socketFactory = null;
        X509TrustManager defaultTM = defaultTrustManager();
        if(defaultTM != null){
            X509TrustManager customTM = wrapTrustManager(defaultTM);
            SSLContext sslContext = createSslContext(customTM);
            if (sslContext != null){
                socketFactory = sslContext.getSocketFactory();
            }
        }

        return socketFactory;
    }

}

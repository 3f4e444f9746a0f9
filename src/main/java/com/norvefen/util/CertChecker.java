/*
 * Decides whether an X.509 certificate's SHA-1 fingerprint appears in a given list. The DER
 * encoding is hashed with AppUtils.sha1Digest, turned into hex by ConversionUtils.toHex,
 * upper-cased, and compared exactly against each list entry.
 */
package com.norvefen.util;

import android.support.annotation.NonNull;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Locale;

public class CertChecker {
    public static boolean matchesFingerprint(@NonNull X509Certificate cert, @NonNull String[] fingerprintList)
    {
        boolean matched = false;

        byte[] cbuf;
        try {
            cbuf = cert.getEncoded();
        }
        catch (CertificateEncodingException e) {
            Logger.logException(e);
            // A certificate that cannot be encoded counts as no match.
            return matched;
        }

        // List entries must equal this string character for character, so an entry written in
        // lowercase never matches.
        String fingerprint = ConversionUtils.toHex(AppUtils.sha1Digest(cbuf)).toUpperCase(Locale.ENGLISH);

        for (String s : fingerprintList) {
            if (fingerprint.compareTo(s) == 0) {
                matched = true;
                break;
            }
        }

        return matched;
    }

}

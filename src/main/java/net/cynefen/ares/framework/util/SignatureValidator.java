/*
 * Reads signing data of the running app. getCertificateSHA1Fingerprint takes the first signature
 * from the package info, parses it as an X.509 certificate, hashes its encoded form with SHA-1 and
 * formats the digest as colon-separated uppercase hex. apkVerifyWithCRC reads the stored CRC of
 * classes.dex from the installed APK file.
 */
package net.cynefen.ares.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipFile;

public class SignatureValidator {

    static public void apkVerifyWithCRC(final Context context, final String Crc) {
        // getPackageCodePath gives the path of the APK, which ZipFile opens to read entry
        // metadata.
        String sourceDir = context.getPackageCodePath();
        try {
            ZipFile zipfile = new ZipFile(sourceDir);
            try {
                // getCrc returns the entry's CRC-32 as a long, so the string is decimal digits and
                // Crc must use the same decimal form to compare equal.
                String crc = String.valueOf(zipfile.getEntry("classes.dex").getCrc());
                if (!crc.equals(Crc)) {
                }
            } finally {
                // Closing in finally releases the file even when the entry lookup throws.
                zipfile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public String getCertificateSHA1Fingerprint(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used, so an app with several signers gets the fingerprint of
        // that one alone.
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole DER-encoded certificate, giving 20 bytes that become 59
            // characters of hex pairs and colons.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // When the digest step fails with one of the two caught exceptions, null is returned.
        return hexString;
    }

    private String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff", cut below
            // to its last two digits "ff", while 10 gives "a", padded to "0a". Pairs are
            // uppercased and joined with ':' except after the last, so {10, -1} becomes "0A:FF".
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }
}

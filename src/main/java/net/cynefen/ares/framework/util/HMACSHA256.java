/*
 * Signs a UTF-8 message with a UTF-8 key using HMAC-SHA256 and writes the 32-byte result as 64 hex
 * characters. toHex is package-visible and is also used for MD5 output.
 */
package net.cynefen.ares.framework.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 signature of a JWT's "header.body" part, as lower-case hex.
 */
public class HMACSHA256 {

    public static String sha256_HMAC(String message, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return toHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte is split into its high and low nibble; masking with 0xF drops sign
            // extension, so byte 0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

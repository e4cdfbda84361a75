/*
 * Turns request JSON into one Base64 string for the gateway, loading the RSA public key from the
 * app's assets on first use and caching it. encryptRSA splits the bytes and encrypts each piece
 * with the same initialized cipher. Any failure, including a missing or malformed key asset, comes
 * out as IllegalStateException.
 */
package com.quavano.ui.util;

import android.util.Base64;

import com.quavano.ui.app.Unity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a request for the gateway: RSA/ECB/PKCS1Padding with the public key in asset
 * gateway_public.pem. The UTF-8 text goes in 245-byte chunks, each giving one 256-byte block; the
 * blocks are joined and Base64-encoded without line breaks.
 */
public class Encryptor {
    /**
     * Set by the first successful load and reused; publicKey() is synchronized so concurrent first
     * calls parse it once.
     */
    private static PublicKey publicKey;

    public static String encryptRSA(String json) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey());
            byte[] data = json.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 245 leaves room for the 11 bytes of PKCS#1 v1.5 padding in a 256-byte block; e.g.
            // 500 bytes go as 245, 245 and 10, giving 768 encrypted bytes before Base64.
            for (int i = 0; i < data.length; i += 245) {
                out.write(cipher.doFinal(data, i, Math.min(245, data.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }

    private static synchronized PublicKey publicKey() throws Exception {
        if (publicKey == null) {
            InputStream in = Unity.getInstance().getAssets().open("gateway_public.pem");
            ByteArrayOutputStream pem = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                pem.write(buf, 0, n);
            }
            in.close();
            // Drops the BEGIN and END marker lines and all whitespace, leaving only the Base64
            // body of the X.509 key.
            String body = pem.toString("US-ASCII").replaceAll("-----[^-]+-----|\\s", "");
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
        }
        return publicKey;
    }
}

// Stand-in for the platform's cipher helpers: RSA with a given key and AES with the work folder's
// own secret key, all through the JDK's crypto.
package com.fr.security;

import com.fr.workspace.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's cipher helpers. With a key: RSA (PKCS#1 padding) in blocks, Base64
 * text; a public key also reads text its private key encrypted. Without a key: AES-GCM under a
 * secret key made once and kept in {@code config/secret.key} of the work folder.
 */
public class SecurityToolbox {

    private static final String RSA = "RSA/ECB/PKCS1Padding";

    private static final int IV_LENGTH = 12;

    /**
     * The RSA public key of its Base64 X.509 text.
     */
    public static PublicKey string2PublicKey(String text) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(text.replaceAll("\\s", ""));
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    public static String encrypt(String text, Key key) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, key, plain, blockSize(key) - 11));
    }

    public static String decrypt(String text, Key key) throws Exception {
        byte[] secret = Base64.getDecoder().decode(text.trim());
        return new String(rsa(Cipher.DECRYPT_MODE, key, secret, blockSize(key)), StandardCharsets.UTF_8);
    }

    /**
     * The text encrypted with the work folder's secret key; null stays null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new GCMParameterSpec(128, iv));
            byte[] secret = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[iv.length + secret.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(secret, 0, all, iv.length, secret.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] input, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += block) {
            out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
        }
        return out.toByteArray();
    }

    private static int blockSize(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static synchronized SecretKeySpec secretKey() throws Exception {
        File file = new File(WorkContext.getCurrent().getPath(), "config/secret.key");
        if (!file.exists()) {
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), key);
        }
        return new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
    }
}

/*
 * Picks how passwords are encoded from the encryption setting. The shared NONE and SHA256
 * validators serve the built-in cases, and a custom class is loaded by name and built anew on each
 * call. Any setting that is neither NONE nor a usable CUSTOM falls back to SHA-256.
 */
package com.fr.decision.privilege.encrpt;

import com.fr.decision.config.Encryption;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Gives the password validator of an encryption setting: kept as given, hex SHA-256 digest, or an
 * own {@link PasswordValidator} class named by the setting.
 */
public class PasswordValidatorFactory {

    private static volatile PasswordValidatorFactory instance;

    private static final PasswordValidator NONE = new PasswordValidator() {
        @Override
        public String encode(String username, String password) {
            return password;
        }
    };

    private static final PasswordValidator SHA256 = new PasswordValidator() {
        @Override
        public String encode(String username, String password) {
            if (password == null) {
                return null;
            }
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff turns a signed byte into 0 to 255 so that it prints as
                    // exactly two digits; for example, byte -1 gives "ff". The 32 digest bytes
                    // give 64 characters.
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    public static PasswordValidatorFactory getInstance() {
        if (instance == null) {
            synchronized (PasswordValidatorFactory.class) {
                if (instance == null) {
                    instance = new PasswordValidatorFactory();
                }
            }
        }
        return instance;
    }

    public PasswordValidator getPasswordValidator(int encryption, String customEncrypt) {
        if (encryption == Encryption.NONE) {
            return NONE;
        }
        // CUSTOM with an empty class name is treated like the default and falls through to
        // SHA-256.
        if (encryption == Encryption.CUSTOM && StringUtils.isNotEmpty(customEncrypt)) {
            try {
                // The class needs a no-argument constructor and must extend PasswordValidator. A
                // missing class, a failing constructor or a wrong type each end in
                // IllegalArgumentException.
                return (PasswordValidator) Class.forName(customEncrypt).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Custom password encryption " + customEncrypt + " could not be made", e);
                throw new IllegalArgumentException(e);
            }
        }
        return SHA256;
    }

    /**
     * The validator of the default encryption (SHA-256).
     */
    public PasswordValidator getDefaultValidator() {
        return SHA256;
    }
}

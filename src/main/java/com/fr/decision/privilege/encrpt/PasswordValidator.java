package com.fr.decision.privilege.encrpt;

/**
 * Encodes passwords before they are stored or compared; a login matches when the encoded given
 * password equals the stored one.
 */
public abstract class PasswordValidator {

    /**
     * The stored form of the user's password.
     */
    public abstract String encode(String username, String password);

    public boolean validate(String username, String password, String storedPassword) {
        // A null stored password never matches, even when encode returns null.
        return storedPassword != null && storedPassword.equals(encode(username, password));
    }
}

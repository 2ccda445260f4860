// Stand-in for the platform's JSON web token helpers (HMAC-SHA256 signed tokens).
package com.fr.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's JSON web token helpers: tokens signed with HMAC-SHA256 under a key
 * made at start, carrying the subject (user name), a description (display name) and the expiry.
 */
public class JwtUtils {

    private static final long DEFAULT_TIMEOUT = 24L * 3600 * 1000;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    public static String createDefaultJWT(String subject) {
        return createDefaultJWT(subject, subject, DEFAULT_TIMEOUT);
    }

    public static String createDefaultJWT(String subject, long timeout) {
        return createDefaultJWT(subject, subject, timeout);
    }

    public static String createDefaultJWT(String subject, String description, long timeout) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("jti", UUID.randomUUID().toString());
        payload.put("sub", subject);
        payload.put("description", description);
        payload.put("exp", System.currentTimeMillis() + timeout);
        try {
            String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            String body = encode(MAPPER.writeValueAsBytes(payload));
            return header + "." + body + "." + sign(header + "." + body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The claims of a token signed here; an altered or foreign token is refused.
     */
    @SuppressWarnings("unchecked")
    public static Claims parseJWT(String token) {
        if (token == null) {
            throw new IllegalArgumentException("No token");
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            throw new IllegalArgumentException("Invalid token");
        }
        try {
            Map<String, Object> payload = MAPPER.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
            return new Claims((String) payload.get("sub"), (String) payload.get("description"),
                    ((Number) payload.get("exp")).longValue());
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid token", e);
        }
    }

    /**
     * Whether the token is valid and not yet expired.
     */
    public static boolean checkJWTExpired(String token) {
        try {
            return parseJWT(token).getExpiration() > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    private static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The claims of a token.
     */
    public static class Claims {
        private final String subject;
        private final String description;
        private final long expiration;

        Claims(String subject, String description, long expiration) {
            this.subject = subject;
            this.description = description;
            this.expiration = expiration;
        }

        public String getSubject() {
            return subject;
        }

        public String getDescription() {
            return description;
        }

        public long getExpiration() {
            return expiration;
        }
    }
}

package com.fr.decision.webservice.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.base.TemplateUtils;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.locale.InterProviderFactory;
import com.fr.security.SecurityConfig;
import com.fr.store.StateHubService;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web services.
 */
public class WebServiceUtils {

    /**
     * One mapper serves every config conversion; it is only used to convert values, never
     * reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();


    /**
     * The values of a config's {@code Conf} fields, by field name.
     */
    public static Map<String, Object> getConfigValue(Configuration config) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Field field : confFields(config)) {
            // Each entry holds the value inside the Conf holder, not the holder itself.
            map.put(field.getName(), ((Conf<?>) field.get(config)).get());
        }
        return map;
    }

    /**
     * Sets the config's {@code Conf} fields named by the map's keys to its values, in one config
     * transaction; keys that name no field are left alone.
     */
    public static void setConfigValue(final Configuration config, final Map<String, Object> param) throws Exception {
        // All fields are set inside one update, so the new values are applied together for this
        // config class.
        Configurations.update(new WorkerAdaptor(config.getClass()) {
            @Override
            public void run() {
                try {
                    for (Field field : confFields(config)) {
                        if (param.containsKey(field.getName())) {
                            Conf conf = (Conf) field.get(config);
                            // Values arrive in their JSON shapes (maps, strings, numbers) and are
                            // converted to the holder's type before they are set.
                            conf.set(convert(param.get(field.getName()), conf));
                        }
                    }
                } catch (IllegalAccessException e) {
                    // run() cannot throw checked exceptions. confFields has made every field
                    // accessible, so this wrap only passes the failure on.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Separates the department id from the post id in the id of a department post.
     */
    private static final String DEPARTMENT_POST_SEPARATOR = "@@@";

    /**
     * Whether the password is the mask shown in place of a saved password (sent back unchanged).
     */
    public static boolean isDefaultPassword(String password) {
        return "********".equals(password);
    }

    /**
     * The text of a Base64 (UTF-8) string; empty for an empty one.
     */
    public static String getBase64DecodeStr(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }
        return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
    }

    /**
     * The id of a department post node: the department id and the post id joined, unique in the
     * tree though a post hangs under several departments.
     */
    public static String createUniquePostId(String departmentId, String postId) {
        // A null department becomes empty. For example, ("d1", "p2") gives "d1@@@p2", and (null,
        // "p2") gives "@@@p2".
        return (departmentId == null ? "" : departmentId) + DEPARTMENT_POST_SEPARATOR + postId;
    }

    /**
     * The department and post of a department post id made by {@link #createUniquePostId}; a plain
     * id names a department alone.
     */
    public static DepRole parseUniqueDepartmentPostId(String departmentPostId) {
        // The id is split at the first separator, so any later "@@@" stays in the post id.
        int index = departmentPostId.indexOf(DEPARTMENT_POST_SEPARATOR);
        if (index < 0) {
            return new DepRole().departmentId(departmentPostId).postId("");
        }
        return new DepRole().departmentId(departmentPostId.substring(0, index))
                .postId(departmentPostId.substring(index + DEPARTMENT_POST_SEPARATOR.length()));
    }

    /**
     * Text that could end or extend an SQL statement: quotes, comments, statement separators.
     */
    private static final Pattern SQL_CHARS = Pattern.compile("('|\"|--|/\\*|\\*/|;|\\\\)");

    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean containSQLChars(String str) {
        return str != null && SQL_CHARS.matcher(str).find();
    }

    /**
     * True when the text holds any one character of the type's limit characters. Null text, or an
     * empty limit set, gives false.
     */
    public static boolean containLimitChars(CharLimitType type, String str) {
        if (str == null) {
            return false;
        }
        for (char c : type.getLimitChars().toCharArray()) {
            if (str.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A random code of the given number of digits.
     */
    public static String generateCaptcha(int length) {
        // Each digit is drawn on its own from 0 to 9, and leading zeros are kept, so length 4 may
        // give "0371". A length of 0 or less gives "".
        StringBuilder captcha = new StringBuilder();
        for (int i = 0; i < length; i++) {
            captcha.append(RANDOM.nextInt(10));
        }
        return captcha.toString();
    }

    /**
     * Whether the code sent with the token has been confirmed (the service holds true for it).
     */
    public static boolean captchaCheck(StateHubService service, String token) {
        // Only a held Boolean TRUE counts. An unknown token, or any other held value, is false.
        return Boolean.TRUE.equals(service.get(token));
    }

    /**
     * The client's address: the first of X-Forwarded-For when a proxy set it, else the remote
     * address.
     */
    public static String getIpInfoFromRequest(HttpServletRequest req) {
        if (req == null) {
            return "";
        }
        String forwarded = req.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            // Only the first entry of a list is taken, so "a, b" gives "a".
            return forwarded.split(",")[0].trim();
        }
        return req.getRemoteAddr();
    }

    public static Locale getLocale(HttpServletRequest req) {
        return WebUtils.getLocale(req);
    }

    public static String getStackTraceInfo(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Whether the cloud centre can be reached; this program uses no outside network.
     */
    public static boolean isOnline() {
        // Always false; nothing is contacted.
        return false;
    }

    /**
     * The password the login page encrypted (AES, Base64) with the front seed.
     */
    public static String decryptWithFrontSeed(String encrypted) throws Exception {
        // The key is the front seed's UTF-8 bytes cut or zero-padded to 16 bytes (AES-128). The
        // login page must build its key the same way.
        byte[] key = SecurityConfig.getInstance().getFrontSeed().getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(java.util.Arrays.copyOf(key, 16), "AES"));
        // Text that is not Base64 throws IllegalArgumentException; a wrong key or mode fails in
        // doFinal.
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    /**
     * Null passes through. A ColConf value must be a Collection, and each item is converted to the
     * element type; any other value is converted whole.
     */
    private static Object convert(Object value, Conf<?> conf) {
        if (value == null) {
            return null;
        }
        if (conf instanceof ColConf) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                list.add(MAPPER.convertValue(item, conf.getType()));
            }
            return list;
        }
        return MAPPER.convertValue(value, conf.getType());
    }

    /**
     * Only fields declared on the config's own class are read, not those of its superclasses.
     * setAccessible lets private holders be read and set.
     */
    private static List<Field> confFields(Configuration config) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : config.getClass().getDeclaredFields()) {
            if (Conf.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Whether the request was sent by a page script (XMLHttpRequest).
     */
    public static boolean ajaxRequest(HttpServletRequest req) {
        // The header is compared ignoring case; a missing header gives false.
        return "XMLHttpRequest".equalsIgnoreCase(req.getHeader("X-Requested-With"));
    }

    /**
     * An error page with the title, reason and solution, each a locale key.
     */
    public static String generateUnavailableWebPage(String title, String reason, String solution) throws Exception {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");
        // Each locale text is escaped before it goes into the page, so markup in a translation is
        // shown as text.
        sb.append(escape(text(title))).append("</title></head><body><h3>").append(escape(text(title)));
        sb.append("</h3><p>").append(escape(text(reason))).append("</p><p>").append(escape(text(solution)));
        return sb.append("</p></body></html>").toString();
    }

    private static String text(String key) {
        // A null key gives an empty text and is not looked up.
        return key == null ? "" : InterProviderFactory.getProvider().getLocText(key);
    }

    private static String escape(String text) {
        // "&" must be replaced first; otherwise the "&" of the entities added after it would be
        // escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Whether the failure is the JDBC driver class missing from the class path.
     */
    public static boolean lackDriver(Throwable cause, String driver) {
        // Follows the cause chain. A throwable that is its own cause ends the walk, so the loop
        // cannot spin on it.
        for (Throwable t = cause; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // The first class-not-found error in the chain decides. Without a driver name or a
            // message, it counts as the missing driver.
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                String message = t.getMessage();
                // The message may name the class with dots or slashes: "a.b.Driver" or
                // "a/b/Driver".
                return driver == null || message == null || message.contains(driver.trim())
                        || message.contains(driver.trim().replace('.', '/'));
            }
        }
        return false;
    }

    /**
     * The page template on the class path with each {@code ${key}} replaced by the text of the
     * parameter's value, in one pass: a key without a value becomes an empty text, and a value is
     * never read for placeholders itself.
     */
    public static String parseWebPageResourceSafe(String path, Map<String, Object> param) throws Exception {
        return TemplateUtils.renderResource(path, param);
    }

    /**
     * The user name in a receiver's text: the part in the last brackets of "display name(user
     * name)", else the whole text.
     */
    public static String getUsernameByText(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        int open = trimmed.lastIndexOf('(');
        // The last "(" is used, so brackets inside the display name are kept: "Sales (east) (s01)"
        // gives "s01". A text that is only "()" gives "".
        if (trimmed.endsWith(")") && open >= 0) {
            return trimmed.substring(open + 1, trimmed.length() - 1);
        }
        return trimmed;
    }
}

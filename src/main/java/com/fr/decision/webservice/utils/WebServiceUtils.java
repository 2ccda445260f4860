package com.fr.decision.webservice.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.general.IOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web services.
 */
public class WebServiceUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    /**
     * The values of a config's {@code Conf} fields, by field name.
     */
    public static Map<String, Object> getConfigValue(Configuration config) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Field field : confFields(config)) {
            map.put(field.getName(), ((Conf<?>) field.get(config)).get());
        }
        return map;
    }

    /**
     * Sets the config's {@code Conf} fields named by the map's keys to its values, in one config
     * transaction; keys that name no field are left alone.
     */
    public static void setConfigValue(final Configuration config, final Map<String, Object> param) throws Exception {
        Configurations.update(new WorkerAdaptor(config.getClass()) {
            @Override
            public void run() {
                try {
                    for (Field field : confFields(config)) {
                        if (param.containsKey(field.getName())) {
                            Conf conf = (Conf) field.get(config);
                            conf.set(convert(param.get(field.getName()), conf));
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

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
        return "XMLHttpRequest".equalsIgnoreCase(req.getHeader("X-Requested-With"));
    }

    /**
     * An error page with the title, reason and solution, each a locale key.
     */
    public static String generateUnavailableWebPage(String title, String reason, String solution) throws Exception {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");
        sb.append(escape(text(title))).append("</title></head><body><h3>").append(escape(text(title)));
        sb.append("</h3><p>").append(escape(text(reason))).append("</p><p>").append(escape(text(solution)));
        return sb.append("</p></body></html>").toString();
    }

    private static String text(String key) {
        return key == null ? "" : InterProviderFactory.getProvider().getLocText(key);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Whether the failure is the JDBC driver class missing from the class path.
     */
    public static boolean lackDriver(Throwable cause, String driver) {
        for (Throwable t = cause; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                String message = t.getMessage();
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
        InputStream in = WebServiceUtils.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("page template not found: " + path);
        }
        String template = IOUtils.inputStream2String(in);
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = param.get(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}

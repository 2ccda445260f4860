package com.fr.decision.webservice.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.locale.InterProviderFactory;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web services.
 */
public class WebServiceUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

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

    /**
     * Separates the department id from the post id in the id of a department post.
     */
    private static final String DEPARTMENT_POST_SEPARATOR = "@@@";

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
        return (departmentId == null ? "" : departmentId) + DEPARTMENT_POST_SEPARATOR + postId;
    }

    /**
     * The department and post of a department post id made by {@link #createUniquePostId}; a plain
     * id names a department alone.
     */
    public static DepRole parseUniqueDepartmentPostId(String departmentPostId) {
        int index = departmentPostId.indexOf(DEPARTMENT_POST_SEPARATOR);
        if (index < 0) {
            return new DepRole().departmentId(departmentPostId).postId("");
        }
        return new DepRole().departmentId(departmentPostId.substring(0, index))
                .postId(departmentPostId.substring(index + DEPARTMENT_POST_SEPARATOR.length()));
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
}

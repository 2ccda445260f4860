// Stand-in for the platform's configuration store.
package com.fr.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.transaction.Worker;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the platform's configuration store. Each configuration class has one instance whose
 * {@code Conf} fields are kept as JSON in {@code config/<class name>.json} in the work folder:
 * read when the instance is first asked for, written after each change. Objects held in a
 * {@code Conf} that have {@code Conf} fields themselves are kept with their class name.
 */
public class ConfigContext {

    private static final String CLASS_KEY = "@class";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Map<Class<?>, Configuration> INSTANCES = new ConcurrentHashMap<Class<?>, Configuration>();

    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * The text last written to each configuration file.
     */
    private static final Map<File, String> WRITTEN = new ConcurrentHashMap<File, String>();

    public static <T extends Configuration> T getConfigInstance(Class<T> type) {
        LOCK.lock();
        try {
            Configuration config = INSTANCES.get(type);
            if (config == null) {
                config = load(type);
                INSTANCES.put(type, config);
            }
            return type.cast(config);
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * A value was set: stores every configuration now, or when the running transaction ends.
     */
    public static void changed() {
        if (LOCK.isHeldByCurrentThread()) {
            return;
        }
        LOCK.lock();
        try {
            saveAll();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Runs the worker; its changes are stored when it ends, or put back when it fails.
     */
    public static void runInTransaction(Worker worker) {
        LOCK.lock();
        try {
            worker.run();
            if (LOCK.getHoldCount() == 1) {
                saveAll();
            }
        } catch (RuntimeException e) {
            rollbackAll();
            throw e;
        } catch (Error e) {
            rollbackAll();
            throw e;
        } finally {
            LOCK.unlock();
        }
    }

    private static void rollbackAll() {
        for (Configuration config : INSTANCES.values()) {
            Configuration stored = load(config.getClass());
            for (Field field : confFields(config.getClass())) {
                confOf(config, field).restore(confOf(stored, field).get());
            }
        }
    }

    /**
     * Writes each configuration whose stored text would change (or whose file is gone).
     */
    private static void saveAll() {
        for (Configuration config : INSTANCES.values()) {
            File file = fileOf(config.getClass());
            try {
                String text = MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(write(config));
                if (text.equals(WRITTEN.get(file)) && file.isFile()) {
                    continue;
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
                WRITTEN.put(file, text);
            } catch (IOException e) {
                throw new IllegalStateException("cannot store " + file, e);
            }
        }
    }

    private static Configuration load(Class<?> type) {
        Configuration config = (Configuration) newInstance(type);
        File file = fileOf(type);
        if (file.isFile()) {
            try {
                read(config, (ObjectNode) MAPPER.readTree(file));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return config;
    }

    private static File fileOf(Class<?> type) {
        return new File(new File(WorkContext.getCurrent().getPath(), "config"), type.getName() + ".json");
    }

    private static ObjectNode write(Object holder) {
        ObjectNode node = MAPPER.createObjectNode();
        for (Field field : confFields(holder.getClass())) {
            node.set(field.getName(), toJson(confOf(holder, field).get()));
        }
        return node;
    }

    private static JsonNode toJson(Object value) {
        if (value != null && !confFields(value.getClass()).isEmpty()) {
            ObjectNode node = write(value);
            node.put(CLASS_KEY, value.getClass().getName());
            return node;
        }
        if (value instanceof Collection) {
            ArrayNode array = MAPPER.createArrayNode();
            for (Object item : (Collection<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        return MAPPER.valueToTree(value);
    }

    private static void read(Object holder, ObjectNode node) throws Exception {
        for (Field field : confFields(holder.getClass())) {
            if (node.has(field.getName())) {
                Conf<?> conf = confOf(holder, field);
                conf.restore(fromJson(node.get(field.getName()), conf.getType(), conf instanceof ColConf));
            }
        }
    }

    private static Object fromJson(JsonNode node, Class<?> type, boolean collection) throws Exception {
        if (node == null || node.isNull()) {
            return null;
        }
        if (collection) {
            List<Object> list = new ArrayList<Object>();
            for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
                list.add(fromJson(it.next(), type, false));
            }
            return list;
        }
        if (node.isObject() && node.has(CLASS_KEY)) {
            Object value = newInstance(Class.forName(node.get(CLASS_KEY).asText()));
            read(value, (ObjectNode) node);
            return value;
        }
        return MAPPER.treeToValue(node, type);
    }

    private static List<Field> confFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Conf.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Conf<?> confOf(Object holder, Field field) {
        try {
            return (Conf<?>) field.get(holder);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}

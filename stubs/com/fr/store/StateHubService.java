// Stand-in for the platform's state store service (in-process key/value store with time-outs).
package com.fr.store;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for one named service of the platform's state store: an in-process key/value store.
 * A value may time out (it is gone once its time is up) and may carry aliases, under which its
 * keys can be found and removed.
 */
public class StateHubService {

    private final String name;

    private final Map<String, Item> items = new ConcurrentHashMap<String, Item>();

    StateHubService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the value with no time-out.
     */
    public void put(String key, Object value) {
        put(key, value, null, -1L);
    }

    /**
     * Stores the value for the given milliseconds (no time-out when not positive).
     */
    public void put(String key, Object value, long timeout) {
        put(key, value, null, timeout);
    }

    @SuppressWarnings("unchecked")
    public <T> void put(String key, T value, Converter<T> converter, long timeout) {
        Set<String> aliases = new HashSet<String>();
        if (converter != null) {
            String[] made = converter.createAlias(value);
            if (made != null) {
                Collections.addAll(aliases, made);
            }
        }
        long expiry = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        items.put(key, new Item(value, aliases, expiry));
    }

    /**
     * The value of the key, or null when there is none or it has timed out.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Item item = live(key);
        return item == null ? null : (T) item.value;
    }

    public boolean contains(String key) {
        return live(key) != null;
    }

    public void delete(String key) {
        items.remove(key);
    }

    /**
     * Removes every value of the service.
     */
    public void clearAll() {
        items.clear();
    }

    /**
     * The aliases of the key's value; empty when there is none.
     */
    public Set<String> aliasesOfKey(String key) {
        Item item = live(key);
        return item == null ? new HashSet<String>() : new HashSet<String>(item.aliases);
    }

    /**
     * The keys whose values carry the alias.
     */
    public Set<String> keysOfAlias(String alias) {
        Set<String> keys = new HashSet<String>();
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            if (entry.getValue().isLive() && entry.getValue().aliases.contains(alias)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * The keys whose values carry the alias (the same as {@link #keysOfAlias(String)}).
     */
    public Set<String> keysOfSameAlias(String alias) {
        return keysOfAlias(alias);
    }

    /**
     * Removes every value that carries the alias.
     */
    public void deleteAlias(String alias) {
        for (String key : keysOfAlias(alias)) {
            items.remove(key);
        }
    }

    public Set<String> keys() {
        Set<String> keys = new HashSet<String>();
        for (Iterator<Map.Entry<String, Item>> it = items.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Item> entry = it.next();
            if (entry.getValue().isLive()) {
                keys.add(entry.getKey());
            } else {
                it.remove();
            }
        }
        return keys;
    }

    private Item live(String key) {
        if (key == null) {
            return null;
        }
        Item item = items.get(key);
        if (item != null && !item.isLive()) {
            items.remove(key, item);
            return null;
        }
        return item;
    }

    private static class Item {
        private final Object value;
        private final Set<String> aliases;
        private final long expiry;

        Item(Object value, Set<String> aliases, long expiry) {
            this.value = value;
            this.aliases = aliases;
            this.expiry = expiry;
        }

        boolean isLive() {
            return System.currentTimeMillis() < expiry;
        }
    }
}

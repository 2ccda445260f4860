/*
 * Static helpers that map collections into lists, sets and maps, group items by key, intersect
 * maps, sets and lists, merge into multi-valued maps, compare sets and split a set into chunks.
 * Null handling differs by method: some return null or an empty result for null input, some ignore
 * a null target, and others fail on use.
 */
package com.fr.decision.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {
    public interface MapIteratee<T, P> {
        public P convert(T data) throws Exception;
    }

    /**
     * Keeps input order with one output per element, duplicates included. Returns null if either
     * argument is null, and an exception from convert stops the loop and propagates.
     */
    public static <T, P> List<P> map(Collection<T> tList, MapIteratee<T, P> iteratee) throws Exception {
        if (tList == null || iteratee == null) {
            return null;
        }
        List<P> pList = new ArrayList<P>(tList.size());
        for (T t : tList) {
            pList.add(iteratee.convert(t));
        }
        return pList;
    }

    /**
     * Equal converted values collapse to one entry, so the set may be smaller than the input.
     */
    public static <T, P> Set<P> mapToSet(Collection<T> tList, MapIteratee<T, P> iteratee) throws Exception {
        if (tList == null || iteratee == null) {
            return null;
        }
        Set<P> pList = new HashSet<P>(tList.size());
        for (T t : tList) {
            pList.add(iteratee.convert(t));
        }
        return pList;
    }

    public interface SafeMapIteratee<T, P> {
        public P convert(T data);
    }

    /**
     * Unlike the checked variant, a null list or iteratee is not handled and fails when used.
     */
    public static <T, P> Set<P> mapToSet(final Collection<T> list, final SafeMapIteratee<T, P> iteratee) {
        Set<P> set = new HashSet<P>();
        for (T t : list) {
            set.add(iteratee.convert(t));
        }
        return set;
    }

    public interface FilterSafeMapIteratee<T, P> extends SafeMapIteratee<T, P> {
        boolean accept(T t);
    }

    /**
     * Elements rejected by accept are skipped before convert is called on them.
     */
    public static <T, P> Set<P> mapToSet(final Collection<T> list, final FilterSafeMapIteratee<T, P> iteratee) {
        Set<P> set = new HashSet<P>();
        for (T t : list) {
            if (iteratee.accept(t)) {
                set.add(iteratee.convert(t));
            }
        }
        return set;
    }

    /**
     * When two items convert to the same key, the one seen later in iteration replaces the
     * earlier.
     */
    public static <K, V> Map<K, V> convertToMap(final Collection<V> list, final SafeMapIteratee<V, K> iteratee) {
        Map<K, V> map = new HashMap<K, V>();
        for (V item : list) {
            map.put(iteratee.convert(item), item);
        }
        return map;
    }

    /**
     * 按键分组，同一个键对应多个元素
     */
    public static <K, V> Map<K, List<V>> convertToMapWithMultiValue(
            final Collection<V> list, final SafeMapIteratee<V, K> iteratee) {
        // Items keep their iteration order within each key's list.
        Map<K, List<V>> map = new HashMap<K, List<V>>();
        for (V item : list) {
            K key = iteratee.convert(item);
            if (!map.containsKey(key)) {
                List<V> l = new ArrayList<V>();
                l.add(item);
                map.put(key, l);
            } else {
                map.get(key).add(item);
            }
        }
        return map;
    }

    /**
     * Keeps only keys present in both maps. The value comes from map1 unless it is null there,
     * then from map2. E.g. {a=1,b=null} and {b=2,c=3} give {b=2}.
     */
    public static <K, V> Map<K, V> getIntersection(Map<K, V> map1, Map<K, V> map2) {
        Set<K> set = new HashSet<K>();
        Set<K> set1 = map1.keySet();
        Set<K> set2 = map2.keySet();

        set.addAll(set1);
        set.retainAll(set2);

        Map<K, V> map = new HashMap<K, V>(set.size());
        for (K key : set) {
            V value = map1.get(key);
            if (value == null) {
                value = map2.get(key);
            }
            map.put(key, value);
        }
        return map;
    }

    public static <T> Set<T> getIntersection(Set<T> set1, Set<T> set2) {
        Set<T> set = new HashSet<T>();
        set.addAll(set1);
        set.retainAll(set2);
        return set;
    }

    /**
     * Mutates array1 in place and, when both lists exist, returns it whether or not retainAll
     * changed it. E.g. [1,2,3] and [2] leave array1 as [2]. Otherwise the non-null list comes back
     * unchanged, or null if both are null.
     */
    public static <T> List<T> getIntersection(List<T> array1, List<T> array2) throws Exception {
        if (array1 != null && array2 != null && array1.retainAll(array2)) {
            return array1;
        } else if (array1 != null) {
            return array1;
        } else if (array2 != null) {
            return array2;
        } else {
            return null;
        }
    }

    /**
     * Creates the key's set on first use; a null target map makes the call a no-op.
     */
    public static <K, V> void addToSetMap(K key, V value, Map<K, Set<V>> targetMap) {
        if (targetMap == null) {
            return;
        }

        Set<V> list = targetMap.get(key);
        if (list == null) {
            list = new HashSet<V>();
            targetMap.put(key, list);
        }
        list.add(value);
    }

    public static <K, V> void addToSetMap(K key, Set<V> value, Map<K, Set<V>> targetMap) {
        if (targetMap == null) {
            return;
        }

        Set<V> list = targetMap.get(key);
        if (list == null) {
            list = new HashSet<V>();
            targetMap.put(key, list);
        }
        list.addAll(value);
    }

    /**
     * A null target is ignored, but sourceMap must be non-null. Each source set is added into the
     * target's set for the same key, creating it when absent.
     */
    public static <K, V> void addToSetMapAll(Map<K, Set<V>> targetMap, Map<K, Set<V>> sourceMap) {
        if (targetMap == null) {
            return;
        }

        for (Map.Entry<K, Set<V>> entry : sourceMap.entrySet()) {
            K key = entry.getKey();
            Set<V> set = targetMap.get(key);
            if (set == null) {
                set = new HashSet<V>();
                targetMap.put(key, set);
            }
            set.addAll(entry.getValue());
        }
    }

    public static <K, V> void addToListMap(K key, V value, Map<K, List<V>> targetMap) {
        if (targetMap == null) {
            return;
        }

        List<V> list = targetMap.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            targetMap.put(key, list);
        }
        list.add(value);
    }

    /**
     * Two nulls are equal and a single null is not. Once sizes match, an intersection as large as
     * set1 means every element is shared.
     */
    public static <T> boolean isSetEquals(Set<T> set1, Set<T> set2) {
        if ((set1 == null) && (set2 == null)) {
            return true;
        }

        if ((set1 == null) || (set2 == null)) {
            return false;
        }

        if (set1.size() != set2.size()) {
            return false;
        }

        Set<T> set = getIntersection(set1, set2);
        return set.size() == set1.size();
    }

    /**
     * Splits into chunks of at most size elements in the set's iteration order. E.g. 5 elements
     * with size 2 give chunks of 2, 2 and 1. Null or a non-positive size gives an empty list.
     */
    public static <T> List<Set<T>> splitSet(Set<T> c, int size) {
        List<Set<T>> result = new LinkedList<Set<T>>();
        if (c == null || size <= 0) {
            return result;
        }

        // A set no larger than size is returned as the same object, not a copy.
        if (c.size() <= size) {
            result.add(c);
            return result;
        }
        int i = 0, j = 1;
        Set<T> set = new HashSet<T>();
        result.add(set);
        for (T t : c) {
            // i counts elements seen and j is the current chunk number, and element i belongs to
            // chunk j while (j-1)*size <= i < j*size. With size 2, i=0 and 1 fill chunk 1, i=2
            // starts chunk 2, i=3 joins it and i=4 starts chunk 3.
            if (i >= (j - 1) * size && i < j * size) {
                set.add(t);
            } else {
                j++;
                set = new HashSet<T>();
                set.add(t);
                result.add(set);
            }

            i++;
        }
        return result;
    }

    /**
     * Probes the larger set while walking the smaller, so cost follows the smaller size. A null
     * input gives an empty set.
     */
    public static <T> Set<T> retainAll(Set<T> set1, Set<T> set2) {
        Set<T> result = new HashSet<T>();
        if (set1 == null || set2 == null) {
            return result;
        }
        Set<T> big = set2, small = set1;
        if (set1.size() > set2.size()) {
            big = set1;
            small = set2;
        }
        for (T t : small) {
            if (big.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }


}

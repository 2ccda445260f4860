// Stand-in for the platform's metrics registry: the metrics store kept in the platform database
// through the database layer stand-in (Hibernate).
package com.fr.intelli.record;

import com.fr.finedb.FineDBProperties;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;

import javax.persistence.Column;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's metrics registry. The store keeps each record as a row of its entity
 * class in the platform database (the database of the work folder unless another one is handed to
 * {@link #start(DBProvider)}); entity classes are added to the database when first met. A focus
 * point is kept as it is, and also as the records its converter (if one is added for its focus id)
 * makes of it.
 */
public class MetricRegistry {

    /**
     * Makes the records of a focus point's own kind from it.
     */
    public interface Converter {
        List<?> convert(FocusPoint point);
    }

    private static final Map<String, Converter> CONVERTERS = new ConcurrentHashMap<String, Converter>();

    private static volatile DBMetric metric;

    public static Metric getMetric() {
        if (metric == null) {
            synchronized (MetricRegistry.class) {
                if (metric == null) {
                    try {
                        metric = new DBMetric(new DBProvider(FineDBProperties.getInstance().get()));
                    } catch (Exception e) {
                        throw new IllegalStateException("the metrics store cannot open the platform database", e);
                    }
                }
            }
        }
        return metric;
    }

    /**
     * Keeps the records in the given database from now on.
     */
    public static synchronized void start(DBProvider provider) {
        metric = new DBMetric(provider);
    }

    /**
     * Adds the entity classes to the store's database now (before it is first used).
     */
    public static void register(Class<?>... types) {
        ((DBMetric) getMetric()).provider.addEntityClasses(types);
    }

    public static void addConverter(String focusId, Converter converter) {
        CONVERTERS.put(focusId, converter);
    }

    /**
     * The store over one database.
     */
    private static class DBMetric implements Metric {

        private final DBProvider provider;

        private final DAOSession session;

        DBMetric(DBProvider provider) {
            this.provider = provider;
            this.session = new DAOSession(provider);
            provider.addEntityClasses(FocusPoint.class);
        }

        @Override
        public void submit(Object record) {
            if (record == null) {
                return;
            }
            try {
                save(record);
                Converter converter = record instanceof FocusPoint ? CONVERTERS.get(((FocusPoint) record).getFocusId()) : null;
                if (converter != null) {
                    for (Object converted : converter.convert((FocusPoint) record)) {
                        save(converted);
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("metrics record not stored: " + e.getMessage(), e);
            }
        }

        private void save(Object record) throws Exception {
            dao(record.getClass()).add(record);
        }

        /**
         * Each column is read with its own projection of the records sorted by id, so that the
         * values line up in rows without loading whole entities.
         */
        @Override
        public MetaDataList findWithMetaData(Class<?> type, QueryCondition condition, List<DataColumn> columns) throws Exception {
            Map<String, String> names = attributeNames(type);
            QueryCondition query = condition.convertRestrictionColumnNames(names).addSort("id");
            BaseDAO<Object> dao = dao(type);
            List<String> columnNames = new ArrayList<String>();
            List<List<Object>> values = new ArrayList<List<Object>>();
            for (DataColumn column : columns) {
                String name = column.getColumnName();
                columnNames.add(name);
                values.add(dao.findInProjection(query, resolve(names, name)));
            }
            int size = values.isEmpty() ? 0 : values.get(0).size();
            List<Object[]> rows = new ArrayList<Object[]>(size);
            for (int i = 0; i < size; i++) {
                Object[] row = new Object[values.size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = values.get(c).get(i);
                }
                rows.add(row);
            }
            return new MetaDataList(columnNames, rows, dao.count(query));
        }

        private BaseDAO<Object> dao(final Class<?> type) {
            provider.addEntityClasses(type);
            return new BaseDAO<Object>(session) {
                @Override
                @SuppressWarnings("unchecked")
                protected Class<Object> getEntityClass() {
                    return (Class<Object>) type;
                }
            };
        }

        /**
         * Column names (as in @Column, in any case) and field names (in any case) of the class
         * and its bases, each to its field name.
         */
        private static Map<String, String> attributeNames(Class<?> type) {
            Map<String, String> names = new HashMap<String, String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    List<String> keys = new ArrayList<String>();
                    keys.add(field.getName());
                    if (column != null && !column.name().isEmpty()) {
                        keys.add(column.name());
                    }
                    for (String key : keys) {
                        putIfAbsent(names, key, field.getName());
                        putIfAbsent(names, key.toLowerCase(), field.getName());
                    }
                }
            }
            return names;
        }

        private static String resolve(Map<String, String> names, String name) {
            String field = names.get(name);
            if (field == null) {
                field = names.get(name.toLowerCase());
            }
            return field == null ? name : field;
        }

        private static void putIfAbsent(Map<String, String> names, String key, String field) {
            if (!names.containsKey(key)) {
                names.put(key, field);
            }
        }
    }
}

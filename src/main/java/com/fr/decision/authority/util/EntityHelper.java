/*
 * Finds the primary-key fields of JPA entity classes by reflection. getIdField collects the fields
 * marked @Id from a class annotated @Table, then recurses into its superclass. getFirstIdFieldName
 * takes the name of the first field in that list.
 */
package com.fr.decision.authority.util;

import javax.persistence.Id;
import javax.persistence.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/*
 * 实体类帮助类
 */
public class EntityHelper {

    /*
     * 获取实体类的主键字段
     * @param entityClass 实体类
     * @return java.util.List<java.lang.reflect.Field>
     */
    public static List<Field> getIdField(Class entityClass) {
        List<Field> idFieldList = new ArrayList<Field>();
        // A class without @Table yields an empty list. Recursion also stops at the first
        // superclass that lacks @Table, so @Id fields declared above that point are not collected.
        if (entityClass.isAnnotationPresent(Table.class)) {
            for (Field field : entityClass.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    idFieldList.add(field);
                }
            }
            Class superClass = entityClass.getSuperclass();
            if (superClass != null) {
                // This class's own fields are added before its superclasses' fields, so index 0 in
                // getFirstIdFieldName comes from the most derived annotated class.
                idFieldList.addAll(getIdField(superClass));
            }
        }
        return idFieldList;
    }

    /*
     * 获取实体类类第一个主键字段名称
     * @param entityClass 实体类
     * @return java.lang.String 第一个主键字段名称
     */
    public static String getFirstIdFieldName(Class entityClass){
        List<Field> idFieldList = getIdField(entityClass);
        if (!idFieldList.isEmpty()) {
            Field field = idFieldList.get(0);
            if (null != field) {
                return field.getName();
            }
        }
        // Returns an empty string, not null, when no @Id field is found.
        return "";
    }
}

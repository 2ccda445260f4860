// Stand-in for the platform's sub query: one column of the rows of an entity class that pass a restriction, used by {@code RestrictionFactory.inQuery}/{@code notInQuery}.
package com.fr.stable.query.data;

import com.fr.stable.query.restriction.Restriction;

/**
 * Stand-in for the platform's sub query: one column of the rows of an entity class that pass a
 * restriction, used by {@code RestrictionFactory.inQuery}/{@code notInQuery}.
 */
public class SubQuery {

    private DataColumn column;

    private Class<?> entityClass;

    private Restriction restriction;

    public DataColumn getColumn() {
        return column;
    }

    public void setColumn(DataColumn column) {
        this.column = column;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    @Override
    public String toString() {
        return "(select " + (column == null ? null : column.getColumnName()) + " from "
                + (entityClass == null ? null : entityClass.getSimpleName()) + " where " + restriction + ")";
    }
}

package com.fr.decision.authority.util;

/**
 * The column mappers of the personnel data classes. The data classes name their fields as the
 * entity columns, so the mappers hold no renames now; conditions still pass through them, so that
 * a renamed column needs only an entry here.
 */
public class EntityMapper {

    /**
     * Each mapper starts with no entries, so a column name passes through unchanged until a rename
     * is added here.
     */
    public static final ColumnMapper USER_MAPPER = new ColumnMapper();

    public static final ColumnMapper DEPARTMENT_MAPPER = new ColumnMapper();

    public static final ColumnMapper POST_MAPPER = new ColumnMapper();

    public static final ColumnMapper CUSTOM_ROLE_MAPPER = new ColumnMapper();

    public static final ColumnMapper DEP_ROLE_MAPPER = new ColumnMapper();

    private EntityMapper() {
    }
}

// Stand-in for the platform's tree (recursion) data model.
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Stand-in for the platform's tree data model: a data model whose rows form a tree by a mark
 * column and a parent mark column.
 */
public interface RecursionDataModel extends DataModel {

    int getMarkField();

    /**
     * The parent mark column, or -1 when the parent mark is worked out by getParentValue.
     */
    int getParentMarkField();

    String getParentValue(int row) throws TableDataException;
}

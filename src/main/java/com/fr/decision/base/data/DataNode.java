/*
 * Holds one value in a tree node with a mutable child list and a parent link, and the two links
 * are set separately.
 */
package com.fr.decision.base.data;

import java.util.ArrayList;
import java.util.List;

public class DataNode<T> {
    private T data = null;
    private List<DataNode<T>> childDataList = new ArrayList<>();
    private DataNode<T> parentDataNode = null;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Adding a child does not set that child's parent, so callers must call setParentDataNode as
     * well.
     */
    public void addChildData(DataNode<T> data) {
        childDataList.add(data);
    }

    /**
     * A node counts as root while no parent has been set, even if another node lists it as a
     * child.
     */
    public boolean isRoot() {
        return parentDataNode == null;
    }

    public boolean isLeaf() {
        return childDataList.size() == 0;
    }

    public List<DataNode<T>> getChildDataList() {
        return childDataList;
    }

    public DataNode<T> getParentDataNode() {
        return parentDataNode;
    }

    public void setParentDataNode(DataNode<T> parentDataNode) {
        this.parentDataNode = parentDataNode;
    }


}

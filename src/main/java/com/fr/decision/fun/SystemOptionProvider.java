/*
 * Adds an item to the system options menu, placed by id, parent id, full path, display name and
 * sort index.
 */
package com.fr.decision.fun;

import com.fr.stable.fun.mark.WebCoalition;

/**
 * 系统选项菜单项provider
 *
 */
public interface SystemOptionProvider extends WebCoalition {

    String XML_TAG = "SystemOptionProvider";

    int CURRENT_LEVEL = 1;

    String id();

    String parentId();

    String fullPath();

    String displayName();

    int sortIndex();
}

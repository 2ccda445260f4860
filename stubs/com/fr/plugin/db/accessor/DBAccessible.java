// Stand-in for the platform's plug-in database marker: a plug-in that is given access to the platform database.
package com.fr.plugin.db.accessor;

/**
 * Stand-in for the platform's plug-in database marker: a plug-in that is given access to the
 * platform database.
 */
public interface DBAccessible {
}

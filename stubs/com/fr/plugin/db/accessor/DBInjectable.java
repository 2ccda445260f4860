// Stand-in for the platform's plug-in database marker: a plug-in whose own data classes are brought into the platform database.
package com.fr.plugin.db.accessor;

/**
 * Stand-in for the platform's plug-in database marker: a plug-in whose own data classes are
 * brought into the platform database.
 */
public interface DBInjectable {
}

/*
 * Plugin hook that contributes an array of authority expander providers and, through DBInjectable,
 * can take part in database injection.
 */
package com.fr.decision.fun;

import com.fr.decision.authority.controller.provider.expander.AuthorityExpanderProvider;
import com.fr.plugin.db.accessor.DBInjectable;
import com.fr.stable.fun.mark.Mutable;

public interface AuthorityExpandTypesProvider extends Mutable, DBInjectable {

    String XML_TAG = "AuthorityExpandTypesProvider";

    int CURRENT_LEVEL = 1;

    AuthorityExpanderProvider[] registerProviders();
}

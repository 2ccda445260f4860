package com.fr.decision.migration.manager.finedb;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.migration.manager.AbstractTransferManager;
import com.fr.decision.system.SystemContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.transaction.TransactionProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The platform database's part: the tables of the entity classes that the started data contexts
 * (authority and system) registered on the database they run on.
 */
public class FineDBTransferManager extends AbstractTransferManager {

    public FineDBTransferManager(DBOption targetOption) {
        super(targetOption);
    }

    @Override
    protected Map<DBProvider, Set<Class<?>>> getSources() {
        // A linked map keeps the order the contexts are added, so the authority database comes
        // before the system database.
        Map<DBProvider, Set<Class<?>>> sources = new LinkedHashMap<DBProvider, Set<Class<?>>>();
        add(sources, AuthorityContext.getInstance().unWrap(TransactionProvider.class));
        add(sources, SystemContext.getInstance().unWrap(TransactionProvider.class));
        return sources;
    }

    private static void add(Map<DBProvider, Set<Class<?>>> sources, TransactionProvider store) {
        // Only a store that is a DAOSession gives a provider. Any other transaction provider, or
        // null, adds nothing.
        if (store instanceof DAOSession) {
            DBProvider provider = ((DAOSession) store).getProvider();
            // Contexts that share one database are copied once.
            if (!sources.containsKey(provider)) {
                sources.put(provider, provider.getEntityClasses());
            }
        }
    }
}

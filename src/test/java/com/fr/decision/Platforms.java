package com.fr.decision;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.system.SystemContext;
import com.fr.decision.webservice.DecisionWebConfig;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.option.DBOption;

import java.util.UUID;

/**
 * Starts the platform's data contexts and user management for a test, as the start does, on a
 * new in-memory database, before the server is set up.
 */
public class Platforms {

    public static DBOption memoryDatabase(String name) {
        DBOption option = new DBOption();
        option.setDriverClass("org.hsqldb.jdbc.JDBCDriver");
        // HSQLDB keeps an in-memory database alive under its name within the JVM; the random
        // suffix gives each start a fresh, empty one, even for a repeated name.
        option.setUrl("jdbc:hsqldb:mem:" + name + UUID.randomUUID());
        option.setUsername("SA");
        option.setPassword("");
        return option;
    }

    public static ContextOption start(String name) throws Exception {
        // Both singletons are reset before init, so nothing from an earlier start stays bound to
        // the old database.
        AuthorityContext.reset();
        SystemContext.reset();
        ContextOption context = new ContextOption(new DBProvider(memoryDatabase(name)));
        DecisionWebConfig.registerMessageTypes();
        AuthorityContext.getInstance().init(context);
        SystemContext.getInstance().init(context);
        DecisionWebConfig.startUserManagement();
        // An empty status marks the server as not yet set up.
        SystemConfig.getInstance().setServerInitStatus("");
        return context;
    }
}

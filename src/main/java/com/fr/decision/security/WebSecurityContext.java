package com.fr.decision.security;

import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.SystemContext;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.data.DataList;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide holder of the blocked ip addresses, kept in memory after they are loaded from the
 * records of SystemContext's block ip controller.
 */
public class WebSecurityContext {

    private static volatile WebSecurityContext instance = new WebSecurityContext();

    private final Set<String> blockIps = ConcurrentHashMap.newKeySet();

    private WebSecurityContext() {
    }

    public static WebSecurityContext getInstance() {
        return instance;
    }

    /**
     * Replaces the singleton with an empty one.
     */
    public static void reset() {
        // Holders of the old instance keep its set. getInstance returns the new empty one from
        // then on.
        instance = new WebSecurityContext();
    }

    /**
     * Replaces the addresses held in memory by those stored.
     */
    public void loadBlockIpList() throws Exception {
        Set<String> loaded = ConcurrentHashMap.newKeySet();
        // A query with no condition loads every stored record.
        for (BlockIpEntity entity : SystemContext.getInstance().getBlockIpController().find(QueryFactory.create())) {
            loaded.add(entity.getIp());
        }
        // The set is updated in place instead of replaced: addresses no longer stored drop out,
        // and those both before and after stay present throughout.
        blockIps.retainAll(loaded);
        blockIps.addAll(loaded);
    }

    /**
     * One page of the stored records; page counts from 1 and count is the page size.
     */
    public DataList<BlockIpEntity> getBlockIps(int page, int count) throws Exception {
        return SystemContext.getInstance().getBlockIpController().findWithTotalCount(
                QueryFactory.create().skip((long) Math.max(page - 1, 0) * count).count(count));
    }

    /**
     * Drops the address from the list held in memory.
     */
    public void removeBlockIp(String ip) {
        // Only the copy in memory changes; the stored records are not touched here.
        blockIps.remove(ip);
    }
}

/*
 * Runs jar backups through a cluster proxy supplied by BackupFactory's jar backup ticket, after
 * pointing the ticket's RPC target switcher at one node or at every node. Backups target the
 * current node, while rollback and resource updates call all nodes. The proxy is fetched lazily
 * and kept in a field. If the ticket yields none, an error is logged and the operation does
 * nothing.
 */
package com.fr.decision.webservice.v10.backup.module;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.log.FineLoggerFactory;

public class JarBackupCluster extends BaseModuleBackup {

    /**
     * Captured once when the object is built; its ID picks the RPC target for both backup methods.
     */
    private ClusterNode currentNode = ClusterBridge.getView().getCurrent();
    private ModuleBackupProvider jarBackup;
    public static final String MODULE_NAME = "jar-cluster";

    public JarBackupCluster() {
        super(MODULE_NAME);
    }

    /**
     * Caches the proxy only once it is non-null; a null result is logged, and the next call asks
     * the ticket again.
     */
    private ModuleBackupProvider getJarBackup() {
        if (jarBackup == null) {
            jarBackup = BackupFactory.getJarBackupClusterTicket().getProxy();
            synchronized (this) {
                if (jarBackup == null) {
                    FineLoggerFactory.getLogger().error("Error happens when getting the cluster Ticket proxy");
                }
            }
        }

        return jarBackup;
    }


    @Override
    public void autoBackup() throws Exception {
        // Outside cluster mode the automatic backup does nothing, whereas manualBackup runs
        // without this check.
        if (ClusterBridge.isClusterMode()) {
            String nodeId = this.currentNode.getID();
            // The switcher is set before the proxy is fetched and called, so the backup call is
            // routed to this node.
            BackupFactory.getJarBackupClusterTicket().getRPCTargetSwitcher().setTarget(nodeId);
            ModuleBackupProvider moduleBackupProvider = getJarBackup();
            if (moduleBackupProvider != null) {
                moduleBackupProvider.autoBackup();
            }
        }
    }

    @Override
    public void manualBackup(String backupName) throws Exception {
        String nodeID = this.currentNode.getID();
        BackupFactory.getJarBackupClusterTicket().getRPCTargetSwitcher().setTarget(nodeID);
        ModuleBackupProvider moduleBackupProvider = getJarBackup();
        if (moduleBackupProvider != null) {
            moduleBackupProvider.manualBackup(backupName);
        }
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void rollback(String id) throws Exception {
        // Rollback is sent to every node rather than only the current one; updateResource below
        // does the same.
        BackupFactory.getJarBackupClusterTicket().getRPCTargetSwitcher().setInvokeAll();
        ModuleBackupProvider moduleBackupProvider = getJarBackup();
        if (moduleBackupProvider != null) {
            moduleBackupProvider.rollback(id);
        }
    }

    @Override
    public void updateResource(String file, String fileUrl) throws Exception {
        BackupFactory.getJarBackupClusterTicket().getRPCTargetSwitcher().setInvokeAll();
        ModuleBackupProvider moduleBackupProvider = getJarBackup();
        if (moduleBackupProvider != null) {
            moduleBackupProvider.updateResource(file, fileUrl);
        }
    }
}

/*
 * Starts the server once through Logins and an admin bearer login, saving the server init status
 * so it can be put back after the class. The tests then check the single-node cluster service, the
 * refusal to open the cluster without status and file servers, and the project and jar backups.
 * Every test shares one workspace, so files and backup nodes made by one test stay in place for
 * the others.
 */
package com.fr.decision.webservice.v10.cluster;

import com.fr.cluster.ClusterBridge;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.decision.config.SystemConfig;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.BackupNodeBean;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.bean.cluster.ClusterNodeBean;
import com.fr.decision.webservice.bean.cluster.FileServiceBean;
import com.fr.decision.webservice.bean.cluster.StatusServiceBean;
import com.fr.decision.webservice.exception.cluster.StatusServiceConnectionException;
import com.fr.decision.webservice.v10.backup.module.BackupFactory;
import com.fr.decision.webservice.v10.backup.module.JarBackupCluster;
import com.fr.decision.webservice.v10.backup.module.ModuleBackupProvider;
import com.fr.decision.webservice.v10.backup.module.ProjectBackup;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.finedb.FineDBProperties;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.query.QueryFactory;
import com.fr.web.controller.decision.api.login.Logins;
import com.fr.workspace.WorkContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The one-node cluster and the project and jar backups, as the start joins them.
 */
public class ClusterBackupTest {

    /**
     * Saved before the admin login so that stop can restore it after the class.
     */
    private static String initStatus;

    @AfterClass
    public static void stop() {
        SystemConfig.getInstance().setServerInitStatus(initStatus);
    }

    @BeforeClass
    public static void start() throws Exception {
        // Keeps an existing decision home, such as one set by another test class in the same JVM,
        // and creates a temporary one only when none is set.
        if (System.getProperty("decision.home") == null) {
            System.setProperty("decision.home", Files.createTempDirectory("decision").toString());
        }
        MockMvc mvc = Logins.server();
        initStatus = SystemConfig.getInstance().getServerInitStatus();
        Logins.adminBearer(mvc);
    }

    @Test
    public void singleNodeStatusNodesStrategyProtocolAndLocks() throws Exception {
        ClusterService service = ClusterService.getInstance();
        // The cluster is neither open nor running, and exactly one node is listed: the current
        // one.
        assertFalse(service.getClusterStatus().isOpen());
        assertFalse(service.getClusterStatus().isRunning());
        List<ClusterNodeBean> nodes = service.getAllClusterNodes();
        assertEquals(1, nodes.size());
        ClusterNodeBean node = nodes.get(0);
        assertEquals(ClusterBridge.getView().getCurrent().getID(), node.getId());
        // That node has a start time and at least one available address.
        assertTrue(node.getStartTime() != null && !service.getAvailableAddresses(node.getId()).isEmpty());
        node.setNodeName("main node");
        node.setPort(9090);
        service.setClusterNode(node);
        assertEquals("main node", service.getAllClusterNodes().get(0).getNodeName());
        assertEquals(9090, service.getAllClusterNodes().get(0).getPort());
        service.setNCSelectionStrategy("round_robin");
        // The strategy and protocol are read back in upper case whatever case was given.
        assertEquals("ROUND_ROBIN", service.getNCSelectionStrategy());
        service.setConnectionProtocol("udp");
        assertEquals("UDP", service.getConnectionProtocol());
        // A held lock appears in the dump as "dump-lock: held". It is released afterwards so it
        // does not stay held.
        ClusterBridge.getLockFactory().get("dump-lock").lock();
        assertTrue(service.dumpClusterLocks().contains("dump-lock: held"));
        ClusterBridge.getLockFactory().get("dump-lock").unlock();
    }

    @Test
    public void openingTheClusterIsRefusedWithoutStatusAndFileServers() throws Exception {
        ClusterService service = ClusterService.getInstance();
        // Points FineDB at a different in-memory URL, expects openCluster to fail with
        // StatusServiceConnectionException and leave the cluster closed, and restores the saved
        // option in finally.
        DBOption saved = FineDBProperties.getInstance().get();
        DBOption moved = saved.copy();
        moved.setUrl("jdbc:hsqldb:mem:moved");
        FineDBProperties.getInstance().save(moved);
        try {
            service.openCluster();
            fail("opened");
        } catch (StatusServiceConnectionException expected) {
            assertFalse(service.getClusterStatus().isOpen());
        } finally {
            FineDBProperties.getInstance().save(saved);
        }
        // Saving a status server that fails its connection check must throw, and the saved system
        // stays standalone.
        StatusServiceBean status = new StatusServiceBean();
        status.setSystem("redis");
        status.setHost("localhost");
        status.setPort(6379);
        status.setOpen(true);
        try {
            service.setStatusService(status);
            fail("saved");
        } catch (StatusServiceConnectionException expected) {
            assertEquals("standalone", service.getStatusService().getSystem());
        }
        FileServiceBean file = new FileServiceBean();
        file.setOpen(true);
        file.setProtocol("FTP");
        file.getConfig().put("path", Files.createTempDirectory("shared").toString());
        file.getConfig().put("privateKey", "stored-key-content");
        // An open FTP file service keeps the private key as given and switches the mode to
        // sharing, and the saved config is then expected not to validate. Closing it again sets
        // the mode back to auto.
        service.setFileService(file);
        assertEquals("stored-key-content", file.getConfig().get("privateKey"));
        assertEquals("sharing", service.getFileConsistenceMode());
        assertFalse(FineFileServer.getInstance().validateSavedConfig());
        file.setOpen(false);
        service.setFileService(file);
        assertEquals("auto", service.getFileConsistenceMode());
    }

    @Test
    public void projectBackupAndRestoreOfTheDatabase() throws Exception {
        ModuleBackupProvider project = BackupFactory.createBackupModule(ProjectBackup.MODULE_NAME);
        File marker = new File(WorkContext.getCurrent().getPath(), "config/marker.txt");
        // A marker under config shows whether the backup copied that folder.
        Files.write(marker.toPath(), "kept".getBytes());
        project.manualBackup("before");
        BackupNodeBean node = project.getManualBackupNodes().get(0);
        assertTrue(new File(WorkContext.getCurrent().getPath(), "backup/manual/project/before/config/marker.txt").isFile());
        // The manual backup copies config but not the backup folder itself.
        assertFalse(new File(WorkContext.getCurrent().getPath(), "backup/manual/project/before/backup").exists());
        // The message count is taken before a message is sent. After rollback it must be back to
        // the earlier count, which shows the database was restored.
        int messages = messages();
        MessageService.getInstance().sendMessage2SupperRole("after the backup", "update", MessageUrlType.MODULE);
        assertEquals(messages + 1, messages());
        // One auto backup adds one auto node, and rollback must not add another.
        project.autoBackup();
        assertEquals(1, project.getAutoBackupNodes().size());
        project.rollback(node.getId());
        assertEquals(messages, messages());
        assertEquals(1, project.getAutoBackupNodes().size());
        project.deleteBackupNodes(new String[]{node.getId()});
        // Deleting the node removes its record from the backup controller.
        assertNull(SystemContext.getInstance().getBackupNodeController().getById(node.getId()));
    }

    private static int messages() throws Exception {
        // Counts every stored message, with no restriction.
        return SystemContext.getInstance().getMessageController().findMessages(QueryFactory.create()).size();
    }

    @Test
    public void jarBackupOfThisNode() throws Exception {
        File jar = new File(WorkContext.getCurrent().getPath(), "lib/node.jar");
        jar.getParentFile().mkdirs();
        Files.write(jar.toPath(), "one".getBytes());
        // The backup is made through the cluster jar module, its node is read back through the
        // "jar" module, and rollback restores the earlier content "one".
        ModuleBackupProvider cluster = BackupFactory.createBackupModule(JarBackupCluster.MODULE_NAME);
        cluster.manualBackup("node-jars");
        ModuleBackupProvider jars = BackupFactory.createBackupModule("jar");
        BackupNodeBean node = jars.getManualBackupNodes().get(0);
        assertEquals("node-jars", node.getBackupName());
        Files.write(jar.toPath(), "two".getBytes());
        cluster.rollback(node.getId());
        assertEquals("one", new String(Files.readAllBytes(jar.toPath())));
    }
}

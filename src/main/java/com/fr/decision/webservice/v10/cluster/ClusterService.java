/*
 * Singleton behind cluster management. It reports and switches cluster mode, reads and saves
 * status-server and file-server settings, sets the cache mode, refreshes the file cache, lists and
 * edits nodes, and sets the node selection strategy and connection protocol. Turning the cluster
 * on requires finished migration, then a working status server, then a valid open file server, in
 * that order. Switching the cluster and changing node, strategy or protocol settings each submit
 * an operation record to MetricRegistry. A read masks a stored file-server password; a write
 * either keeps the stored password or Base64-decodes the one given, and a private key arrives as
 * an attachment id.
 */
package com.fr.decision.webservice.v10.cluster;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.consistence.ConsistentMessage;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.cluster.ClusterNodeBean;
import com.fr.decision.webservice.bean.cluster.FileServiceBean;
import com.fr.decision.webservice.bean.cluster.StatusServiceBean;
import com.fr.decision.webservice.bean.cluster.StatusServiceBeanWrapper;
import com.fr.decision.webservice.exception.cluster.DecisionNotTransferredException;
import com.fr.decision.webservice.exception.cluster.FileServiceConnectionException;
import com.fr.decision.webservice.exception.cluster.StatusServiceConnectionException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.cluster.status.StatusServiceBox;
import com.fr.intelli.record.MetricRegistry;
import com.fr.io.SyncCacheContext;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.sync.CacheSyncExecutor;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.core.config.ClusterNodeConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ClusterService {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ClusterService instance = null;
    /**
     * Keys of the file-server repository config map.
     */
    private static final String PWD_CONF_KEY = "password";

    private static final String PRV_KEY_CONF_KEY = "privateKey";

    /**
     * Values returned by getFileConsistenceMode: the first when the file server is open, the
     * second otherwise.
     */
    private static final String MODE_FILE_SERVER = "sharing";
    private static final String MODE_CLUSTER_SYNC = "auto";


    /**
     * 决策系统中的集群 记录
     * */
    private static final String DEC_COMMON_HELP_CONFIGURATION = "Dec-Common-Help_Configuration";
    /**
     * With the constant above, these are the arguments of the operation records built by
     * OperateMessage.
     */
    private static final String DEC_CLUSTER_MANAGE = "Dec-Cluster_Manage";
    private static final String DEC_CLUSTER_OPEN = "Dec-Cluster_Open";
    private static final String DEC_CLUSTER_MANAGE_SET = "Dec-Cluster_Manage_Set";

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the check is
     * repeated inside so that one instance is created.
     */
    public static ClusterService getInstance() {
        if (instance == null) {
            synchronized (ClusterService.class) {
                if (instance == null) {
                    instance = new ClusterService();
                }
            }
        }
        return instance;
    }

    /**
     * Open is the configured switch, and running is whether cluster mode is in effect; the two are
     * read separately.
     */
    public ClusterStatus getClusterStatus() throws Exception {
        ClusterStatus status = new ClusterStatus();
        status.setOpen(ClusterBridge.getConfig().isCluster());
        status.setRunning(ClusterBridge.isClusterMode());
        return status;
    }

    /**
     * 1. 检查迁移模块完成情况(配置)
     * 2. 检查状态服务器连接情况(试探)
     * 3. 文件服务系统连接情况(试探)
     */
    public void openCluster() throws Exception {
        // Checks run in order, and any failure throws before the switch is set, so no record is
        // logged either.
        if (!MigrationContext.getInstance().isAlreadyTransferred()) {
            throw new DecisionNotTransferredException();
        }

        if (!StatusServiceBox.formSystemName(StateServerConfig.getInstance().getType()).testConnection()) {
            throw new StatusServiceConnectionException();
        }

        // The file server is validated only when it is open; a closed file server does not block
        // opening.
        if (FineFileServer.getInstance().isOpen() && !FineFileServer.getInstance().validateSavedConfig()) {
            throw new FileServiceConnectionException("File Server error, please check!");
        }

        ClusterBridge.getConfig().setCluster(true);

        MetricRegistry.getMetric()
                .submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION,
                        DEC_CLUSTER_MANAGE, DEC_CLUSTER_OPEN, "Dec-Log_Open"));
    }

    public void closeCluster() throws Exception {
        ClusterBridge.getConfig().setCluster(false);
        // Closing also resets the calibration node kept by SyncCacheContext.
        SyncCacheContext.resetCalibrationNode();
        MetricRegistry.getMetric()
                .submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION,
                        DEC_CLUSTER_MANAGE, DEC_CLUSTER_OPEN, "Dec-Log_Close"));
    }

    /**
     * status service
     */
    public StatusServiceBean getStatusService() throws Exception {
        return StatusServiceBox.formSystemName(StateServerConfig.getInstance().getType()).getStatusServiceConfig();

    }

    /**
     * 状态服务器配置
     */
    public void setStatusService(StatusServiceBean bean) throws Exception {
        // When enabled, settings are saved under the wrapper's system only if validation leaves
        // the wrapper available; otherwise nothing is saved and a connection exception is thrown.
        if (bean.isOpen()) {
            StatusServiceBeanWrapper beanWrapper = new StatusServiceBeanWrapper(bean);
            testStatusServiceConnection(beanWrapper);
            if (!beanWrapper.isVailable()) {
                throw new StatusServiceConnectionException();
            }
            StatusServiceBox.formSystemName(beanWrapper.getSystem()).setStatusServiceConfig(beanWrapper);
        } else {
            // 已经是standalone时无需切换
            String type = StateServerConfig.getInstance().getType();
            // Disabling while already standalone saves nothing; otherwise the given bean is stored
            // as the standalone config.
            if (StatusServiceBox.STANDALONE.equals(type)) {
                return;
            }
            StatusServiceBox.formSystemName(StatusServiceBox.STANDALONE).setStatusServiceConfig(bean);
        }
    }

    /**
     * 文件服务器接口
     */
    public FileServiceBean getFileService() throws Exception {
        FileServiceBean bean = new FileServiceBean();
        Map<String, Object> configMap = FineFileServer.getInstance().getRepoConfigMap();

        String password = (String) configMap.get(PWD_CONF_KEY);
        // A non-empty password is replaced by eight asterisks before the map goes out; an empty
        // one is left as is.
        if (StringUtils.isNotEmpty(password)) {
            configMap.put(PWD_CONF_KEY, "********");
        }

        bean.setOpen(FineFileServer.getInstance().isOpen());
        bean.setProtocol(FineFileServer.getInstance().getProtocol());
        bean.setWorkRoot(FineFileServer.getInstance().getWorkRoot());
        bean.setConfig(configMap);
        return bean;
    }


    /**
     * 文件服务器配置
     */
    public void setFileService(FileServiceBean bean) throws Exception {
        //关闭文件系统
        if (!bean.isOpen()) {
            // Closing returns before the config is read, so password and key handling are skipped.
            FineFileServer.getInstance().closeLater();
            return;
        }


        Map<String, Object> map = bean.getConfig();
        // A null config skips both conversions and is still passed to open.
        if (map != null) {
            //密码解密
            if (map.containsKey(PWD_CONF_KEY)) {
                // The password arrives as the front end sent it; processFileServerPassword chooses
                // between the stored value and a Base64 decode.
                String password = processFileServerPassword((String) map.get(PWD_CONF_KEY));
                map.put(PWD_CONF_KEY, password);
            }
            // 从附件中读取私钥内容
            if (map.containsKey(PRV_KEY_CONF_KEY)) {
                map.put(PRV_KEY_CONF_KEY, processFileServerPrivateKey((String) map.get(PRV_KEY_CONF_KEY)));
            }
        }

        // A RepositoryException gets a fixed message listing likely connection causes. Any other
        // exception is rethrown with its own message; both become FileServiceConnectionException.
        try {
            FineFileServer.getInstance().open(bean.getProtocol(), bean.getConfig(), bean.getWorkRoot());
        }catch (RepositoryException e){
            throw new FileServiceConnectionException("Offer ResourceRepository failed: the host, port, username, password are wrong, or FileServer is not opened, firewall is not opened, or invalid config");
        }
        catch (Exception e){
            throw new FileServiceConnectionException(e.getMessage());
        }
    }

    /**
     * 文件的一致性同步方式
     */
    public String getFileConsistenceMode() {
        if (FineFileServer.getInstance().isOpen()) {
            return MODE_FILE_SERVER;
        }
        return MODE_CLUSTER_SYNC;
    }

    /**
     * 缓存模式
     */
    public void setFileServerCacheMode(String mode) {

        // A null or empty mode is ignored. Otherwise the mode is upper-cased before valueOf. A
        // name with no CacheMode constant makes valueOf throw IllegalArgumentException, which is
        // wrapped.
        if (StringUtils.isNotEmpty(mode)) {
            try {
                SyncCacheContext.setCacheMode(CacheMode.valueOf(mode.toUpperCase()));
            } catch (Exception e) {
                throw new FileServiceConnectionException("Switch cache mode failed.\n"+e.getMessage());
            }
        }

    }

    public String getCacheMode() {
        return SyncCacheContext.getCacheMode().name();
    }

    /**
     * 刷新文件服务器缓存
     */
    public void refreshFileServerCache() {
        try {
            // Any refresh failure surfaces as a FileServiceConnectionException with the same
            // message.
            CacheSyncExecutor.getInstance().refreshCache();
        } catch (Exception e) {
            throw new FileServiceConnectionException(e.getMessage());
        }
    }


    /**
     * 节点管理
     */
    public List<ClusterNodeBean> getAllClusterNodes() throws Exception {
        List<ClusterNodeBean> beans = new ArrayList<>();
        List<ClusterNode> nodes = ClusterBridge.getView().listNodes();
        // A null node list yields an empty result rather than null.
        if (nodes != null) {
            for (ClusterNode node : nodes) {
                ClusterNodeBean bean = new ClusterNodeBean();
                bean.setId(node.getID());
                bean.setNodeName(node.getName());
                bean.setHost(node.getIP());
                bean.setPort(node.getHttpPort());
                // The flag is a suffix match on the stored calibration node: stored "n-7" and id
                // "7" give true.
                bean.setCalibrationNode(ResourceSyncConfig.getInstance().getCalibrationNode().endsWith(node.getID()));

                // Traits may be absent; a missing trait leaves that bean field unset.
                NodeTrait<Map<String, ConsistentMessage>, Boolean> consistenceTrait = node.getTrait(NodeTrait.Type.CONSISTENCE);
                if (consistenceTrait != null) {
                    bean.setConsistentMessages(consistenceTrait.get());
                }
                NodeTrait<Long, Integer> startTimeTrait = node.getTrait(NodeTrait.Type.START_TIME);
                if (startTimeTrait != null) {
                    // The trait's long is read as epoch milliseconds and formatted by
                    // Date.toString in the JVM's default time zone.
                    bean.setStartTime(new Date(startTimeTrait.get()).toString());
                }

                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * 设置节点的参数
     */
    public void setClusterNode(ClusterNodeBean bean) throws Exception {
        // The three node setters, keyed by the bean's id, and the record submission run inside the
        // worker that Configurations.update runs for ClusterNodeConfig.
        Configurations.update(new WorkerAdaptor(ClusterNodeConfig.class) {
            @Override
            public void run() {
                ClusterBridge.setNodeName(bean.getId(), bean.getNodeName());
                ClusterBridge.setNodeIP(bean.getId(), bean.getHost());
                ClusterBridge.setNodHttpPort(bean.getId(), bean.getPort());
                MetricRegistry.getMetric()
                        .submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION,
                                DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
            }
        });

    }

    /**
     * 根据id获取节点的路由列表
     */
    public List<String> getAvailableAddresses(String id) throws Exception {
        // An unknown id, a missing address trait or a null list each give an empty list, never
        // null.
        ClusterNode node = ClusterBridge.getView().getNodeById(id);
        if (node != null) {
            NodeTrait<List<String>, Boolean> trait = node.getTrait(NodeTrait.Type.ADDRESS);
            if (trait != null) {
                List<String> addresses = trait.get();
                return addresses != null ? addresses : new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 设置集群计算的方式
     */
    public void setNCSelectionStrategy(String ncs) throws Exception {
        // parse turns the string into the strategy before saving; the record is submitted only
        // after the set call returns.
        ClusterBridge.getConfig().setNCSelectionStrategy(ClusterNCSelectionStrategy.parse(ncs));
        MetricRegistry.getMetric()
                .submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION,
                        DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
    }

    public String getNCSelectionStrategy() throws Exception {
        return ClusterBridge.getConfig().getNCSelectionStrategy().name();
    }

    /**
     * 设置集群间的通讯协议
     */
    public void setConnectionProtocol(String protocol) throws Exception {
        // Same pattern as the strategy setter: parse, save, then submit the record.
        ClusterBridge.getConfig().setProtocol(ClusterConnectionProtocol.parse(protocol));
        MetricRegistry.getMetric()
                .submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION,
                        DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
    }

    public String getConnectionProtocol() throws Exception {
        return ClusterBridge.getConfig().getProtocol().name();
    }

    /**
     * Validation is done by the box for the wrapper's system; setStatusService ignores the
     * returned bean and reads availability from the wrapper.
     */
    private StatusServiceBean testStatusServiceConnection(StatusServiceBeanWrapper bean) throws Exception {
        return StatusServiceBox.formSystemName(bean.getSystem()).validateStatusService(bean);
    }

    /**
     * 处理前台传过来的文件服务器密码
     * @param password           前台传过来的密码
     * @return                   处理过后的真实密码
     */
    private String processFileServerPassword(String password) {
        // A default password keeps the stored one when a password is configured, and is returned
        // unchanged when the config is empty or has none. Any other value is Base64-decoded, e.g.
        // "YWJj" gives "abc".
        if (WebServiceUtils.isDefaultPassword(password)) {
            Map existConfig = FineFileServer.getInstance().getRepoConfigMap();
            // 现有文件系统为空或者没有配密码
            if (existConfig.isEmpty() || !existConfig.containsKey(PWD_CONF_KEY)) {
                return password;
            }
            return (String) existConfig.get(PWD_CONF_KEY);
        } else {
            return WebServiceUtils.getBase64DecodeStr(password);
        }
    }

    /**
     * 根据附件id读取私钥内容
     * @param privateKey        私钥附件id
     * @return                  私钥内容，读取不到时返回传入值
     */
    private String processFileServerPrivateKey(String privateKey) {
        // An empty key and an attachment with no bytes both return the given value; otherwise the
        // attachment bytes are read as UTF-8 text.
        if (StringUtils.isNotEmpty(privateKey)) {
            Attachment prvKeyFile = AttachmentSource.getAttachment(privateKey);
            // A value that names no attachment, such as the stored key content sent back, is
            // returned unchanged.
            if (prvKeyFile == null) {
                return privateKey;
            }
            byte[] content = prvKeyFile.getBytes();
            if (ArrayUtils.isNotEmpty(content)) {
                return new String(content, StandardCharsets.UTF_8);
            }
        }
        return privateKey;
    }

    /**
     * 导出集群锁的信息
     */
    public String dumpClusterLocks() throws Exception {
        // Returns the lock factory's dump as text.
        return ClusterBridge.getLockFactory().dump();
    }
}

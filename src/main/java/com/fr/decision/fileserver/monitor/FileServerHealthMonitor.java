/*
 * Checks that the file server's configured repository can still be reached and raises a cluster
 * crash reminder when it cannot. monitorSelf picks the repository for the current protocol,
 * checkRepositoryHealth probes the work root, and tryCheckHealth turns the outcome into limiter
 * calls and, at most, one message. A success resets the message frequency limiter, so the next
 * failure can report again; repeated failures are throttled by the configured interval in hours.
 */
package com.fr.decision.fileserver.monitor;

import com.fr.cluster.engine.assist.monitor.impl.AbstractClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.base.MessageCallLimiterUtils;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FileServerHealthMonitor extends AbstractClusterMonitor {

    /**
     * Limiter key shared by the reset and check calls; both must use the same name for a success
     * to clear the throttling of failures.
     */
    private static final String LIMITER_NAME_SPACE = "fileServerFailMessageFrequencyLimiterNameSpace";

    public FileServerHealthMonitor() {
        super(new MessageHandlerChain());
    }

    @Override
    public void monitorSelf() {
        String workRoot = FineFileServer.getInstance().getWorkRoot();
        String protocol = FineFileServer.getInstance().getProtocol();
        Set<String> serviceRepos = ResourceModuleContext.getServiceRepos();
        // Repository names are the protocol with a prefix; for example, protocol "FTP" gives
        // "DECISION_FTP".
        String repoName = "DECISION_" + protocol;
        // No check runs unless that repository is registered and the file server is open;
        // otherwise getRepoByName is never called.
        if (serviceRepos.contains(repoName) && FineFileServer.getInstance().isOpen()) {
            ResourceRepository repository = ResourceModuleContext.getRepoByName(repoName);
            tryCheckHealth(repository, workRoot);
        }
    }

    private void tryCheckHealth(ResourceRepository repository, String workRoot) {
        if (checkRepositoryHealth(repository, workRoot)) {
            MessageCallLimiterUtils.resetFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS,
                    FileServerMonitorConfig.getInstance().getMessageInterval());
        } else {
            List<String> infos = new ArrayList<>();
            // A failure passes the frequency check at most once per interval; a throttled failure
            // returns without sending anything.
            if (!MessageCallLimiterUtils.callFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS,
                    FileServerMonitorConfig.getInstance().getMessageInterval())) {
                return;
            }
            // The server must still report open when the message is sent; if it closed after the
            // probe began, no reminder goes out.
            if (FineFileServer.getInstance().isOpen()) {
                inform(ClusterMessageTemplate.FTP_CRASH_REMINDER_ID.getId(), infos);
            }
        }
    }

    private boolean checkRepositoryHealth(ResourceRepository repo, String workRoot) {
        try {
            // Only reachability matters here, so the returned entry is ignored. A
            // ConnectionException means unhealthy, while any other exception reaches the caller.
            repo.getEntry(workRoot);
        } catch (ConnectionException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
        return true;
    }
}

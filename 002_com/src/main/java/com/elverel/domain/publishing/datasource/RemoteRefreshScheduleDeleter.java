/*
 * Removes refresh schedules that no longer fit a published datasource whose extracts are not
 * refreshable or not incrementable. It works on a best-effort basis. One path asks the remote
 * agent service to drop schedules on behalf of the publishing user taken from the context. The
 * other path deletes server-side bridge tasks as the service process user. Both paths catch every
 * exception, log a warning and record it on the given metric, so callers never see these failures.
 */
package com.elverel.domain.publishing.datasource;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RemoteRefreshScheduleDeleter {

    protected Logger m_logger = LoggerFactory.getLogger(RemoteRefreshScheduleDeleter.class);

    @VisibleForTesting private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IRemoteAgentService m_remoteAgentService;

    @Autowired
    public RemoteRefreshScheduleDeleter(IAuthorizationService authorizationService, ISchedulingService schedulingService, IRemoteAgentService remoteAgentService) {
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_remoteAgentService = remoteAgentService;
    }

    /**
     * Acts only when getRefreshableExtracts is exactly Boolean.FALSE; a null or TRUE value leaves
     * the schedules alone. The null-safe equals avoids unboxing a null flag. Schedules are
     * identified by the datasource's repository URL.
     */
    public void tryDeleteRemoteRefreshSchedules(IMetric metric, Datasource datasource, PublishDataSourceContext context) {
        if (Boolean.FALSE.equals(datasource.getRefreshableExtracts())) {
             try {
                 m_remoteAgentService.removeDatasourceRefreshSchedules(context.getAuthenticatedUser(), datasource.getRepositoryUrl());
             } catch (NotFoundException nfe) {
                 // A NotFoundException is logged without its stack trace, unlike the general case
                 // below; both are marked on the metric under this method's name.
                 m_logger.warn("Could not remove remote refresh schedule. (Non-critical) NotFoundException");
                 metric.markException(nfe, "tryDeleteRemoteRefreshSchedules");
             } catch (Exception e) {
                 m_logger.warn("Could not remove remote refresh schedule. (Non-critical)", e);
                 metric.markException(e, "tryDeleteRemoteRefreshSchedules");
             }
         }
     }

    /**
     * Checks each flag on its own: a FALSE refreshable flag deletes RefreshExtractViaBridgeTask
     * tasks, and a FALSE incrementable flag deletes IncrementExtractViaBridgeTask tasks, both
     * keyed by datasource id and owner id. For example, refreshable FALSE with incrementable null
     * deletes only the refresh tasks.
     */
    public void tryDeleteServerTriggeredRemoteRefreshSchedules(IMetric metric, Datasource datasource) {
        try {
            // Fetched inside the try, so a failure to obtain the service process user is swallowed
            // like any other.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

            if (Boolean.FALSE.equals(datasource.getRefreshableExtracts())) {
                m_schedulingService.deleteTasksByObjectIdAndTaskType(serviceProcessUser, ITask.TargetType.Datasource,
                        datasource.getId(), datasource.getOwnerId(), ITask.TaskType.RefreshExtractViaBridgeTask);
            }

            if (Boolean.FALSE.equals(datasource.getIncrementableExtracts())) {
                // Shares one try block with the refresh deletion above, so if that deletion
                // throws, this deletion is skipped.
                m_schedulingService.deleteTasksByObjectIdAndTaskType(serviceProcessUser, ITask.TargetType.Datasource,
                        datasource.getId(), datasource.getOwnerId(), ITask.TaskType.IncrementExtractViaBridgeTask);
            }
        } catch (NotFoundException nfe) {
            m_logger.warn("Could not remove server triggered remote refresh schedule. (Non-critical) NotFoundException");
            metric.markException(nfe, "tryDeleteServerTriggeredRemoteRefreshSchedules");
        } catch (Exception e) {
            m_logger.warn("Could not remove server triggered remote refresh schedule. (Non-critical)", e);
            metric.markException(e, "tryDeleteServerTriggeredRemoteRefreshSchedules");
        }
    }
}

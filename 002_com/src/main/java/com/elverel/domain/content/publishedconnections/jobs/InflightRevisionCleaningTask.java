/*
 * Deletes in-flight published-connection revisions that have gone unchanged longer than a
 * configured age, and publishes a DELETE event on the message bus for each one. Only the node that
 * holds leadership through ClusterLeaderFinder does the work, so across several vizportal nodes
 * the cleanup runs on one node at a time. InflightRevisionScheduledTaskRunner calls runCleaning on
 * a fixed delay inside a cross-site query.
 */
package com.elverel.domain.content.publishedconnections.jobs;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionEventType;
import com.elverel.domain.content.publishedconnections.messagebus.PublishedConnectionMessageBusPublisher;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Instant;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@ConditionalOnExpression("'${features.CentralizedConnectionManagement}' == 'true'"
                 + " and '${features.PublishedConnectionInFlightRevCleanup}' == 'true'"
                 + " and '${process_type}' == 'vizportal'")
public class InflightRevisionCleaningTask {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IPublishedConnectionRevisionDao m_revisionDao;

    private final PublishedConnectionMessageBusPublisher m_eventPublisher;

    private final ClusterLeaderFinder m_clusterLeaderFinder;

    private final IAuthorizationService m_authorizationService;

    /**
     * Maximum age in seconds. It is read once, at construction, from
     * publishedconnections.inflight_revision_expire.seconds.
     */
    private final Long m_maxAgeSeconds;

    @Autowired
    public InflightRevisionCleaningTask(final IPublishedConnectionRevisionDao revisionDao,
                                        final ClusterLeaderFinder clusterLeaderFinder,
                                        final PublishedConnectionMessageBusPublisher eventPublisher,
                                        final IAuthorizationService authorizationService,
                                        final IAppConfig appConfig) {
        m_revisionDao = revisionDao;
        m_clusterLeaderFinder = clusterLeaderFinder;
        m_eventPublisher = eventPublisher;
        m_authorizationService = authorizationService;
        m_maxAgeSeconds = appConfig.getLong("publishedconnections.inflight_revision_expire.seconds");
    }

    /**
     * Every deletion in one run shares a single transaction that rolls back on any exception,
     * checked or unchecked. A failure partway through the loop therefore undoes the deletes
     * already made in that run.
     */
    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED)
    public void runCleaning() {
        if (m_clusterLeaderFinder.checkHasLeadership()) {
            m_logger.info("Starting inflight revision clean up (as the elected leader node).");
            // Example: with a max age of 3600 seconds, the cutoff is one hour before the run
            // starts. A revision last updated two hours ago is listed and removed, while one
            // updated ten minutes ago is kept for a later run.
            final Instant expiryCutoff = Instant.now().minusSeconds(m_maxAgeSeconds);
            List<Revision> inflightRevisions = m_revisionDao.listAllInflightRevisionsNotUpdatedSince(expiryCutoff);
            // An empty list makes the run do nothing beyond the start log.
            for (Revision revision : inflightRevisions) {
                m_revisionDao.deleteById(revision.getId());
                // The revision entity is still held in memory after its row is deleted, so its
                // site, luids and type can still be read for the event. The publishing user is
                // resolved for each revision from that revision's own site id.
                IAuthenticatedUser systemProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(revision.getSiteId());
                m_eventPublisher.publish(systemProcessUser,
                                         revision.getPublishedConnection().getLuid(),
                                         revision.getLuid(),
                                         revision.getRevisionType(),
                                         PublishedConnectionEventType.DELETE);
                m_logger.info("Revision {} deleted because last updated at {}, before expiry cutoff {}", revision.getLuid(), revision.getUpdatedAt(), expiryCutoff);
            }
        }
        else {
            m_logger.info("Skipping inflight revision clean up. (Not elected the leader node.)");
        }
    }
}

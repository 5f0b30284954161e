/*
 * Deletes query policy collections that the DAO reports as orphaned, logging each one as having no
 * associated VirtualConnection. Like the in-flight revision task, it acts only on the node that
 * holds leadership from ClusterLeaderFinder, and other nodes just log a skip.
 * QueryPolicyCollectionScheduledTaskRunner calls runCleaning periodically inside a cross-site
 * query.
 */
package com.elverel.domain.content.publishedconnections.jobs;

import com.elverel.domain.content.publishedconnections.dao.IQueryPolicyCollectionDao;
import com.elverel.domain.content.publishedconnections.entity.QueryPolicyCollection;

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
                 + " and '${features.PublishedConnectionQueryPolicyCollectionCleanup}' == 'true'"
                 + " and '${process_type}' == 'vizportal'")
public class QueryPolicyCollectionCleaningTask {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IQueryPolicyCollectionDao m_queryPolicyCollectionDao;

    private final ClusterLeaderFinder m_clusterLeaderFinder;

    @Autowired
    public QueryPolicyCollectionCleaningTask(final IQueryPolicyCollectionDao queryPolicyCollectionDao,
                                             final ClusterLeaderFinder clusterLeaderFinder) {
        m_queryPolicyCollectionDao = queryPolicyCollectionDao;
        m_clusterLeaderFinder = clusterLeaderFinder;
    }

    /**
     * The whole loop runs in one transaction that rolls back on any exception, so a failed delete
     * undoes the deletions already made in this run. Unlike the revision task, no message bus
     * event is published here.
     */
    @Transactional(rollbackFor=Exception.class, propagation = Propagation.REQUIRED)
    public void runCleaning() {
        if (m_clusterLeaderFinder.checkHasLeadership()) {
            m_logger.info("Starting query policy collection clean up (as the elected leader node).");
            List<QueryPolicyCollection> queryPolicyCollections = m_queryPolicyCollectionDao.listOrphanedQueryPolicyCollections();
            // Deletion is by id, one row per loop pass. An empty result ends the run after only
            // the start log.
            for (QueryPolicyCollection queryPolicyCollection : queryPolicyCollections) {
                m_queryPolicyCollectionDao.deleteById(queryPolicyCollection.getId());
                m_logger.info("QueryPolicyCollection {} deleted because associated VirtualConnection cannot be found.", queryPolicyCollection.getLuid());
            }
        }
        else {
            m_logger.info("Skipping query policy collection clean up. (Not elected the leader node.)");
        }
    }
}

/*
 * Runs QueryPolicyCollectionCleaningTask periodically inside a cross-site query from
 * ICrossSiteQueryHandler. The bean is created under the same feature and process conditions as
 * that task, so the injected task bean exists whenever this one does. @EnableScheduling on the
 * class turns on Spring's processing of the @Scheduled method.
 */
package com.elverel.domain.content.publishedconnections.jobs;

import com.vallalor.siteisolation.ICrossSiteQueryHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
@ConditionalOnExpression("'${features.CentralizedConnectionManagement}' == 'true'"
                + " and '${features.PublishedConnectionQueryPolicyCollectionCleanup}' == 'true'"
                + " and '${process_type}' == 'vizportal'")
public class QueryPolicyCollectionScheduledTaskRunner {

    private final QueryPolicyCollectionCleaningTask m_queryPolicyCollectionCleaningTask;

    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    protected Logger m_logger = LoggerFactory.getLogger(QueryPolicyCollectionScheduledTaskRunner.class);

    @Autowired
    public QueryPolicyCollectionScheduledTaskRunner(final QueryPolicyCollectionCleaningTask queryPolicyCollectionCleaningTask,
                                                    final ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_queryPolicyCollectionCleaningTask = queryPolicyCollectionCleaningTask;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Appending 000 to the seconds property converts it to milliseconds. For example, 600 becomes
     * "600000", which is ten minutes between the end of one run and the start of the next.
     */
    @Scheduled(fixedDelayString = "${publishedconnections.query_policy_collection_cleanup_period.seconds}000")
    public void cleanQueryPolicyCollections() {
        m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to clean up all unused query policy collections",
                () -> {
                    m_queryPolicyCollectionCleaningTask.runCleaning();
                    return null;
                });
    }
}

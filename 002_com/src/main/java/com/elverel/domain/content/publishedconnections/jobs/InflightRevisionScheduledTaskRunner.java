/*
 * Triggers InflightRevisionCleaningTask on a fixed delay and runs each cleaning inside the
 * handler's cross-site query. The bean is created under the same feature and process conditions as
 * the task it injects, so that dependency is present whenever this runner exists.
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
                + " and '${features.PublishedConnectionInFlightRevCleanup}' == 'true'"
                + " and '${process_type}' == 'vizportal'")
public class InflightRevisionScheduledTaskRunner {

    private final InflightRevisionCleaningTask m_inflightRevisionCleaningTask;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    protected Logger m_logger = LoggerFactory.getLogger(InflightRevisionScheduledTaskRunner.class);

    @Autowired
    public InflightRevisionScheduledTaskRunner(final InflightRevisionCleaningTask inflightRevisionCleaningTask,
                                               final ICrossSiteQueryHandler crossSiteQueryHandler) {

        m_inflightRevisionCleaningTask = inflightRevisionCleaningTask;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Appending 000 to the seconds property turns it into milliseconds. A value of 300 yields
     * "300000", a five-minute gap measured from the end of one run to the start of the next.
     */
    @Scheduled(fixedDelayString = "${publishedconnections.inflight_revision_cleanup_period.seconds}000")
    public void cleanInflightRevisions() {
        // The lambda returns null after the cleaning because the handler takes a value-returning
        // callback.
        m_crossSiteQueryHandler.makeCrossSiteQuery("This call is to clean up all unused pconn revisions", () -> {
            m_inflightRevisionCleaningTask.runCleaning();
            return null;
        });
    }
}

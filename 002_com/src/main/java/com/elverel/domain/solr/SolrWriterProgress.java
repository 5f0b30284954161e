/*
 * Records heartbeats for one pending search update, no more often than a configured interval, and
 * turns a thread interrupt into InterruptedException for long-running writers.
 */
package com.elverel.domain.solr;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.search.IPendingSearchUpdate;

import java.time.Clock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passed into long running search server operations so that they can record a heartbeat
 * for the pending search update while they are still working.
 */
public class SolrWriterProgress {
	private static final Logger LOGGER = LoggerFactory.getLogger(SolrWriterProgress.class);
	private static final int MILLISECONDS_IN_A_SECOND = 1000;
	private static final String HEARTBEAT_INTERVAL_IN_SECONDS = "searchserver.pending_search_updates.heartbeat_interval_in_seconds";

	private final IPendingSearchItemsService m_pendingSearchItemsService;
	private final IPendingSearchUpdate m_pendingSearchUpdate;
	/**
	 * Read once from app config; 0 makes every stillWorking call send a heartbeat.
	 */
	private final int m_heartBeatIntervalInSeconds;
	private long m_lastUpdatedTimeMillis;
	private final Clock m_clock;

	public SolrWriterProgress(final IAppConfig app, final IPendingSearchItemsService pendingSearchItemsService,
			final IPendingSearchUpdate pendingSearchUpdate, final Clock clock) {
		m_clock = clock;
		m_pendingSearchItemsService = pendingSearchItemsService;
		m_pendingSearchUpdate = pendingSearchUpdate;
		m_heartBeatIntervalInSeconds = app.getInt(HEARTBEAT_INTERVAL_IN_SECONDS);
		// Starting the clock at construction means the first heartbeat waits a full interval.
		m_lastUpdatedTimeMillis = m_clock.millis();
	}

	public void stillWorking() throws InterruptedException {
		// Thread.interrupted clears the interrupt flag, so the thrown exception is the only signal
		// left.
		if (Thread.interrupted()) {
			LOGGER.info("solr writer operation interrupted");
			throw new InterruptedException();
		}

		long now = m_clock.millis();
		// Integer division floors to whole seconds: with a 30-second interval, 29,999 ms gives 29
		// and no heartbeat, while 30,000 ms gives 30 and one.
		long elapsedTimeInSeconds = (now - m_lastUpdatedTimeMillis) / MILLISECONDS_IN_A_SECOND;

		if (elapsedTimeInSeconds >= m_heartBeatIntervalInSeconds) {
			// The timestamp moves only when a heartbeat is sent, so calls that skip one don't push
			// the next one back.
			m_lastUpdatedTimeMillis = now;
			m_pendingSearchItemsService.recordHeartbeatAsync(m_pendingSearchUpdate);
		}
	}
}

/*
 * Records disk usage samples and purges old ones. createDiskUsageRecord builds a JPA entity from
 * the arguments, stores it through the DAO and returns it wrapped in a domain object.
 * reapDiskUsageRecords reads a retention period in days from the app config and deletes every
 * record created before that many days ago.
 */
package com.elverel.metrics.recorder.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.ResourceType;
import com.elverel.domain.admin.State;
import com.elverel.metrics.recorder.dao.IHistoricalDiskUsageDao;
import com.elverel.metrics.recorder.domain.HistoricalDiskUsageImpl;
import com.elverel.metrics.recorder.domain.IHistoricalDiskUsage;
import com.elverel.metrics.recorder.jpa.HistoricalDiskUsage;

import java.util.Date;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation to create and manage HistoricalDiskUsage records. 
 */

@Service
public class HistoricalDiskUsageService implements IHistoricalDiskUsageService
{
    private final IAppConfig m_app;
    private final IHistoricalDiskUsageDao m_dao;
    private final Logger m_logger = LoggerFactory.getLogger(HistoricalDiskUsageService.class);

    /**
     * Constructor.
     * @param app
     * @param dao
     */
    @Autowired
    public HistoricalDiskUsageService(IAppConfig app, IHistoricalDiskUsageDao dao)
    {
        super();
        m_app = app;
        m_dao = dao;
    }

    /**
     * @see com.elverel.metrics.recorder.service.IHistoricalDiskUsageService#createDiskUsageRecord
     */
    @Override
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public IHistoricalDiskUsage createDiskUsageRecord(String workerId,
            ResourceType resourceType, String path, long totalSpaceBytes,
            long usedSpaceBytes, State state, Date timestamp)
    {
        // The entity stores the values from resourceType.getValue() and state.getValue(), so a
        // null resourceType or state fails here, before anything is persisted.
        final HistoricalDiskUsage newRecord = new HistoricalDiskUsage(workerId,
                resourceType.getValue(), path, totalSpaceBytes, usedSpaceBytes, state.getValue(), timestamp);
        m_dao.persist(newRecord);
        // The returned object wraps the same entity that was just persisted, not a copy read back
        // from storage.
        return new HistoricalDiskUsageImpl(newRecord);
    }

    /**
     * @see com.elverel.metrics.recorder.service.IHistoricalDiskUsageService#reapDiskUsageRecords
     */
    @Override
    public void reapDiskUsageRecords()
    {
        try
        {
            // Retention uses the same setting as audit history expiration, so changing that
            // setting changes how long both are kept.
            deleteOldEvents(m_app.getInt("wgserver.audit_history_expiration_days"));
        }
        catch (Exception exc)
        {
            // Any failure is logged and not rethrown, such as a missing or bad config value or a
            // DAO error, so callers never see an exception from this method.
            m_logger.error("Error deleting old disk usage records", exc);
        }
    }

    /**
     * Helper method that wraps deleting older than X days
     * @param daysOld Number of days old to keep old events
     */
    @Transactional(rollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    private void deleteOldEvents(int daysOld)
    {
        // Cutoff example: with daysOld 30 it is the current time minus 30 days; with 0 it is the
        // current time.
        final DateTime dt = new DateTime().minusDays(daysOld);
        // Count is the number of records the DAO reports as deleted.
        final int count = m_dao.deleteRecordsCreatedBefore(dt.toDate());
        m_logger.info("Deleted " + count + " old disk usage records");
    }
}

/*
 * Repository that bulk-deletes disk usage rows through the base class's entity manager.
 */
package com.elverel.metrics.recorder.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.metrics.recorder.dao.IHistoricalDiskUsageDao;

import java.util.Date;

import org.springframework.stereotype.Repository;

@Repository
public class HistoricalDiskUsageDaoJpa extends BaseDaoJpa<HistoricalDiskUsage> implements IHistoricalDiskUsageDao {

    public HistoricalDiskUsageDaoJpa() {
        super(HistoricalDiskUsage.class);
    }

    @Override
    public int deleteRecordsCreatedBefore(Date cutoff) {
        // Strict less-than keeps a row stamped exactly at the cutoff; the bulk delete bypasses the
        // persistence context and needs an active transaction.
        return m_entityManager
                .createQuery("DELETE FROM HistoricalDiskUsage h WHERE h.recordTimestamp < ?1")
                .setParameter(1, cutoff)
                .executeUpdate();
    }
}

package com.elverel.domain.extracts.storage.extract.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.extract.entity.ExtractSessionEntity;

import java.util.List;

/**
 * Data access for extract_sessions rows. Most deletes run in bounded batches and return the ids
 * they removed.
 */
public interface IExtractSessionDao extends IBaseDao<ExtractSessionEntity> {

    /**
     * All three values must match; the guid alone is not used as the key.
     */
    ExtractSessionEntity findBySession(String sessionGuid, String workerName, IExtractSession.SessionType sessionType);

    /**
     * Deletes extract sessions with sessionGuid ending with given sessionGuidSuffix and workerName and sessionType up to batchSize
     *
     * @param sessionGuidSuffix sessionGuid suffix used for selecting extract sessions to be deleted
     * @param workerName        workerName used for selecting extract sessions to be deleted
     * @param sessionType       sessionType used for selecting extract sessions to be deleted
     * @param batchSize         the current amount of extract sessions to be deleted in a batch
     * @return the deleted session ids
     */
    List<Integer> deleteBySessionGuidSuffix(String sessionGuidSuffix, String workerName, IExtractSession.SessionType sessionType, int batchSize);

    /**
     * Deletes extract sessions with session guids not in sessionGuid list and sessionGuid suffix = sessionGuidSuffix and workerName = workerName
     * and sessionType = sessionType up to batchSize
     *
     * @param sessionGuids       sessionGuid list to exclude from deletion
     * @param sessionGuidSuffix sessionGuid suffix used for selecting extract sessions to be deleted
     * @param workerName        workerName used for selecting extract sessions to be deleted
     * @param sessionType       sessionType used for selecting extract sessions to be deleted
     * @param batchSize         the current amount of extract sessions to be deleted in a batch
     * @return the deleted session ids
     */
    List<Integer> deleteBySessionGuidSuffixExceptionList(List<String> sessionGuids, String sessionGuidSuffix, String workerName, IExtractSession.SessionType sessionType, int batchSize);

    /**
     * Removes sessions created before the database server last started. Returns a row count, not
     * ids.
     */
    int deleteAllCreatedBeforeDBStart();

    /**
     * Returns distinct worker names with sessions older than the cutoff; a null sessionType means
     * any type.
     */
    List<String> getDatedHosts(int intervalInDays, IExtractSession.SessionType sessionType);

    /**
     * Deletes at most batchSize rows per call. Rows locked by another transaction are skipped, not
     * waited on.
     */
    List<Integer> deleteExtractSessionWithHosts(List<String> hosts, int batchSize);

    /**
     * The cutoff is now minus intervalInHours, taken from the application clock.
     */
    List<Integer> deleteOldExtractSessions(int intervalInHours, IExtractSession.SessionType sessionType, int batchSize);
}

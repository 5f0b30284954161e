package com.elverel.domain.extracts.dataupdate.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.extracts.dataupdate.IHyperDataUpdateJob;
import com.elverel.domain.extracts.dataupdate.entity.HyperDataUpdateJobEntity;

import java.util.List;

/**
 * Persistence for hyper data update jobs. Object type and status are stored as plain values, not
 * enums.
 */
public interface IHyperDataUpdateDao extends IBaseDao<HyperDataUpdateJobEntity> {
    List<HyperDataUpdateJobEntity> findActiveJobs(int objectId, ContentType objectType, int siteId);

    /**
     * An empty list deletes nothing.
     */
    void deleteByIds(List<Integer> ids);

    /**
     * objectType is compared as raw text against the stored column. Pass the same string that
     * ContentType.name() gives.
     */
    void deleteByFinishedJobsByConstraint(int objectId, String objectType, int siteId, IHyperDataUpdateJob.Status status);

    /**
     * Finds the job with the given request id within the given site and object.
     *
     * @param requestId is id of the job.
     * @param siteId identifies a site.
     * @param objectId identifies the object, e.g. workbook ID; the values are specific for
     * different @objectType values.
     * @param objectType identifies the type of Tableau Object, e.g. workbook / data source.
     * @return HyperDataUpdateJobEntity instance
     */
    HyperDataUpdateJobEntity findJobByRequestId(String requestId, int siteId, int objectId, ContentType objectType);

    /**
     * Returns jobs which either in queued or inprogress state
     */
    List<HyperDataUpdateJobEntity> findAllQueuedAndInProgressJobs();
}

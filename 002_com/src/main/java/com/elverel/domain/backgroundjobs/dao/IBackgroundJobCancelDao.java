package com.elverel.domain.backgroundjobs.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.backgroundjobs.BackgroundJobCancelEntity;

import java.util.Date;

/**
 * Stores cancel requests keyed by background job id; requests older than a given date can be
 * purged in bulk.
 */
public interface IBackgroundJobCancelDao extends IBaseDao<BackgroundJobCancelEntity> {
  /**
   * Returns the {@link BackgroundJobCancelEntity} for a {@code backgroundJobId}.
   */
   BackgroundJobCancelEntity findByBackgroundJobId(int backgroundJobId);

   /**
    * Deletes cancel requests created before date.
    *
    * @param date The date.
    * @return The number of rows deleted.
    */
   int deleteCancelRequestsCreatedBefore(Date date);
}

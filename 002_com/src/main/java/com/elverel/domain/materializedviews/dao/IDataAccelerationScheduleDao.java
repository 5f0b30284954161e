/*
 * Declares data access for DataAccelerationScheduleEntity records beyond IBaseDao: a query for
 * jobs scheduled before a Date, plus a lookup and a delete keyed by object id and site id.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.DataAccelerationScheduleEntity;

import java.util.Date;
import java.util.List;

public interface IDataAccelerationScheduleDao extends IBaseDao<DataAccelerationScheduleEntity> {

    public List<DataAccelerationScheduleEntity> getJobsScheduledBefore(Date timestamp, int numActiveJobsPerUser);

    /**
     * Both lookup and delete take the pair objectId, siteId in that order.
     */
    DataAccelerationScheduleEntity findByObjectId(int objectId, int siteId);

    int deleteByObjectId(int objectId, int siteId);
}

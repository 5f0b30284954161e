/*
 * Declares a ViewRefreshedTimestampsEntity lookup and a parameterless bulk delete returning an
 * int.
 */
package com.elverel.domain.materializedviews.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.materializedviews.entity.ViewRefreshedTimestampsEntity;

public interface IViewRefreshTimestampsDao extends IBaseDao<ViewRefreshedTimestampsEntity> {

    /**
     * Arguments come as userId then viewId, the reverse of the method name.
     */
    ViewRefreshedTimestampsEntity getByViewIdAndUserId(int userId, int viewId, int refreshOption);

    int deleteOlderThanMaterializationTimestamp();
}

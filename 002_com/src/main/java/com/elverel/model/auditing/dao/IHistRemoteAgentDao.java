/*
 * Declares HistRemoteAgent data access: findOrCreate plus everything IHistEntityDao and IBaseDao
 * provide.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistRemoteAgent;

public interface IHistRemoteAgentDao extends IHistEntityDao<HistRemoteAgent> {
    public HistRemoteAgent findOrCreate(HistRemoteAgent histRemoteAgent);
}

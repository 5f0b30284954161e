/*
 * Declares HistPublishedConnection data access: findOrCreate plus the work-memory and
 * orphan-deletion methods of IHistEntityDao.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistPublishedConnection;

public interface IHistPublishedConnectionDao extends IHistEntityDao<HistPublishedConnection> {
    public HistPublishedConnection findOrCreate(HistPublishedConnection histPublishedConnection);
}

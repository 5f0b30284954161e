/*
 * Declares HistDataConnection data access: findOrCreate plus the work-memory and orphan-deletion
 * methods of IHistEntityDao.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistDataConnection;

public interface IHistDataConnectionDao extends IHistEntityDao<HistDataConnection> {
    public HistDataConnection findOrCreate(HistDataConnection histDataConnection);
}

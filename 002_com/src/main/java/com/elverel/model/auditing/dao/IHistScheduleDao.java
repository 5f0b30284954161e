/*
 * Declares HistSchedule data access, adding findOrCreate to the inherited IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistSchedule;

public interface IHistScheduleDao extends IHistEntityDao<HistSchedule> {
    public HistSchedule findOrCreate(HistSchedule histSchedule);
}

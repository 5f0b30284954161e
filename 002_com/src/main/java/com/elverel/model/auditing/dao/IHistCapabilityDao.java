/*
 * Declares HistCapability data access: findOrCreate on top of the shared IHistEntityDao
 * operations.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistCapability;

public interface IHistCapabilityDao extends IHistEntityDao<HistCapability> {
    public HistCapability findOrCreate(HistCapability histCapability);
}

/*
 * Declares HistLicensingRole data access: findOrCreate plus everything IHistEntityDao and IBaseDao
 * provide.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistLicensingRole;

public interface IHistLicensingRoleDao extends IHistEntityDao<HistLicensingRole> {
    public HistLicensingRole findOrCreate(HistLicensingRole histLicensingRole);
}

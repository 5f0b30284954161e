/*
 * Declares HistSite data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistSite;

public interface IHistSiteDao extends IHistEntityDao<HistSite> {
    public HistSite findOrCreate(HistSite histSite);
}

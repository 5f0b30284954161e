/*
 * Declares HistProject data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistProject;

public interface IHistProjectDao extends IHistEntityDao<HistProject> {
    public HistProject findOrCreate(HistProject histProject);
}

/*
 * Declares HistGroup data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistGroup;

public interface IHistGroupDao extends IHistEntityDao<HistGroup> {
    public HistGroup findOrCreate(HistGroup histGroup);
}

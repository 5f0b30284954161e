/*
 * Declares HistMetric data access, with findOrCreate beside the inherited IHistEntityDao methods.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistMetric;

public interface IHistMetricDao extends IHistEntityDao<HistMetric> {
    public HistMetric findOrCreate(HistMetric histMetric);
}

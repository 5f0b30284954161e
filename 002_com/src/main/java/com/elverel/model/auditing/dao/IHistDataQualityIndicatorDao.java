/*
 * Declares HistDataQualityIndicator data access: findOrCreate on top of IHistEntityDao's
 * work-memory setting and orphan deletion.
 */
package com.elverel.model.auditing.dao;

import com.elverel.model.auditing.entity.HistDataQualityIndicator;

public interface IHistDataQualityIndicatorDao extends IHistEntityDao<HistDataQualityIndicator> {
    public HistDataQualityIndicator findOrCreate(HistDataQualityIndicator histDataQualityIndicator);
}

/*
 * Finds or stores metric snapshots for historical events by metricId and name, and deletes metric
 * snapshots that no HistoricalEvent refers to.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistMetricDao;
import com.elverel.model.auditing.entity.HistMetric;

import org.springframework.stereotype.Repository;

@Repository
public class HistMetricDaoJpa extends HistEntityDaoJpa<HistMetric> implements IHistMetricDao
{
    public HistMetricDaoJpa()
    {
        super(HistMetric.class);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // The property name histMetric becomes "he.histMetric = t.id" in the orphan subquery; the
        // deleted count is returned.
        return deleteOrphanRecords("histMetric");
    }

    @Override
    public HistMetric findOrCreate(HistMetric histMetric)
    {
        // A null metric short-circuits to null.
        if (histMetric == null)
            return null;
        Object[][] fieldInfoArray = {//
                { "metricId", histMetric.getMetricId() }, //
                { "name", histMetric.getName() }, };
        HistMetric h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histMetric);
    }

}

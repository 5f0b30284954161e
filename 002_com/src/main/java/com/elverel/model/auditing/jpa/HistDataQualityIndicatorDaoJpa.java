/*
 * Does find-or-create and orphan cleanup for data quality indicator snapshots in the audit
 * history. Lookups use seven fields: the indicator id and type, the active and severe flags, the
 * message, and the user id and display name.
 */
package com.elverel.model.auditing.jpa;

import com.elverel.model.auditing.dao.IHistDataQualityIndicatorDao;
import com.elverel.model.auditing.entity.HistDataQualityIndicator;

import org.springframework.stereotype.Repository;

@Repository
public class HistDataQualityIndicatorDaoJpa extends HistEntityDaoJpa<HistDataQualityIndicator>
        implements IHistDataQualityIndicatorDao
{

    public HistDataQualityIndicatorDaoJpa()
    {
        super(HistDataQualityIndicator.class);
    }

    @Override
    public HistDataQualityIndicator findOrCreate(HistDataQualityIndicator histDataQualityIndicator)
    {
        if (histDataQualityIndicator == null)
            return null;
        // Seven name/value pairs go to findMatchByFields. The names are written as plain strings,
        // so they must be kept in step with the field names of HistDataQualityIndicator.
        Object[][] fieldInfoArray = {
                { "dataQualityIndicatorId", histDataQualityIndicator.getDataQualityIndicatorId() },
                { "dataQualityType", histDataQualityIndicator.getDataQualityType() },
                { "isActive", histDataQualityIndicator.getIsActive() },
                { "isSevere", histDataQualityIndicator.getIsSevere() },
                { "message", histDataQualityIndicator.getMessage() },
                { "userId", histDataQualityIndicator.getUserId() },
                { "userDisplayName", histDataQualityIndicator.getUserDisplayName() }};
        HistDataQualityIndicator h = findMatchByFields(fieldInfoArray);
        if (h != null)
        {
            return h;
        }
        return merge(histDataQualityIndicator);
    }

    @Override
    public int deleteOrphanRecords()
    {
        // Deletes rows for which no HistoricalEvent has a histDataQualityIndicator equal to their
        // id.
        return deleteOrphanRecords("histDataQualityIndicator");
    }

}

/*
 * Declares the persistence operations for data alerts on top of the shared base DAO for the
 * DataAlert entity, and carries a small value class that bundles the optional filters for the
 * alert listing query. Every declared method takes a site id. Some methods return the IDataAlert
 * view and others return the DataAlert entity itself. Several methods return only alert ids, not
 * whole objects.
 */
package com.elverel.domain.content.dataalerts.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlert;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public interface IDataAlertDao extends IBaseDao<DataAlert>
{
    List<IDataAlert> getDataAlerts(int siteId, Integer userId, List<SortOrderClause> sortClauses, int maxResults, DataAlertQueryFilters filters);

    /**
     * Unlike the listing query, the count takes its filters as separate arguments and has no
     * suspended filter, so a count may not match the size of a filtered list.
     */
    long getDataAlertCount(int siteId, Integer viewId, Integer customizedViewId, Integer userId, List<Integer> dataAlertIds);

    DataAlert getDataAlert(int siteId, int dataAlertId);

    List<DataAlert> getDataAlerts(int siteId, int viewId, int workbookId);

    /**
     * The trailing int arguments here are startId then maxItems, while getDataAlertIdsForWorkbooks
     * takes limit before startId, so positional int arguments are easy to swap between the two.
     */
    List<Integer> getDataAlertIdsByLastCheckedTime(int siteId, int checkIntervalInMinutes, int startId, int maxItems);

    List<Integer> getDataAlertIdsForWorkbooks(int siteId, Set<Integer> workbookIds, int limit, int startId);

    List<Integer> getOrphanedCustomizedViews(int siteId, List<Integer> customizedViewIds);

    List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int siteId, int batchSize);
    
    IDataAlert getDataAlertByLuid(int siteId, String luid);
    
    IDataAlert getDataAlertById(int siteId, int id);
    
    /**
     * Every field is a boxed or reference type, so each may be null; the class sets no defaults of
     * its own.
     */
    final class DataAlertQueryFilters
    {
        public Integer viewId;
        public Integer customizedViewId;
        public Integer userId;
        public List<Integer> dataAlertIds;
        public Boolean suspended;

        public DataAlertQueryFilters(Integer viewId, Integer customizedViewId, Integer userId, List<Integer> dataAlertIds, Boolean suspended)
        {
            this.viewId = viewId;
            this.customizedViewId = customizedViewId;
            this.userId = userId;
            this.dataAlertIds = dataAlertIds;
            this.suspended = suspended;
        }

        /**
         * Objects.equals treats two null fields as equal, and dataAlertIds is compared with
         * List.equals, so order matters: [1, 2] and [2, 1] are not equal.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }

            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            DataAlertQueryFilters that = (DataAlertQueryFilters)o;
            return Objects.equals(viewId, that.viewId) &&
                    Objects.equals(customizedViewId, that.customizedViewId) &&
                    Objects.equals(userId, that.userId) &&
                    Objects.equals(dataAlertIds, that.dataAlertIds) &&
                    Objects.equals(suspended, that.suspended);
        }

        /**
         * Kept in step with equals over the same five fields; the fields are public and mutable,
         * so changing one after the object is placed in a hash set or used as a map key breaks
         * later lookups.
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(viewId, customizedViewId, userId, dataAlertIds, suspended);
        }
    }
}

/*
 * Backfills flow_events.site_id from the owning flow in batches keyed on id, logging how many rows
 * each batch changed. migrate pairs two helpers: findMaxIdForBatch yields the upper id of the next
 * block of at most BATCH_SIZE rows, or 0 when the table is exhausted. batchUpdateSiteId then
 * rewrites only ids in (minId, maxId].
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Migration20210122122423BackfillSiteIdOnFlowEvents extends AbstractDatabaseMigration
{
    private static final int BATCH_SIZE = 5000;

    private static final Logger S_LOGGER = LoggerFactory.getLogger(Migration20210122122423BackfillSiteIdOnFlowEvents.class);

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        int minId = 0;
        int maxId = findMaxIdForBatch(st, minId);

        while (maxId > 0)
        {
            batchUpdateSiteId(st, minId, maxId);
            // Moving minId to the previous upper bound keeps the ranges adjacent and
            // non-overlapping, since the lower bound is exclusive and the upper inclusive.
            minId = maxId;
            maxId = findMaxIdForBatch(st, minId);
        }
    }

    private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException
    {
        int maxId = 0;

        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM flow_events " +
                " WHERE id > " + idToStartFrom +
                " ORDER BY id LIMIT " + BATCH_SIZE +
                ") a;";

        try (ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
            {
                maxId = rs.getInt("max_id");
            }
        }

        return maxId;
    }

    private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException
    {
        // executeUpdate yields the changed-row count, which can be below the block size because
        // rows whose site_id already equals the flow's are filtered out.
        int rowsUpdated = st.executeUpdate("UPDATE public.flow_events AS flow_events " +
                "SET site_id = flows.site_id " +
                "FROM public.flows AS flows " +
                "WHERE flow_events.flow_id = flows.id " +
                " AND flow_events.id > " + minId +
                " AND flow_events.id <= " + maxId +
                " AND flow_events.site_id IS DISTINCT FROM flows.site_id");

        S_LOGGER.debug("Backfilling site ID on flow_events table. rowsUpdated={}", rowsUpdated);
    }
}

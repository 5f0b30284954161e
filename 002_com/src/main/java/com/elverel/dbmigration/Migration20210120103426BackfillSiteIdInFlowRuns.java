/*
 * Copies each flow run's site_id from its parent flow, walking flow_runs in id order in chunks of
 * at most BATCH_SIZE rows. migrate asks findMaxIdForBatch for the highest id of the next chunk,
 * updates the range (minId, maxId], then moves minId up to that id. A result of 0 means no rows
 * remain and ends the loop.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210120103426BackfillSiteIdInFlowRuns extends AbstractDatabaseMigration
{
    private static final int BATCH_SIZE = 5000;

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }

    @Override
    protected void migrate(Statement st) throws SQLException
    {
        int minId = 0;
        // Example: ids 1 to 12000 give the ranges (0,5000], (5000,10000] and (10000,12000], then a
        // 0 that stops the loop.
        int maxId = findMaxIdForBatch(st, minId);

        while (maxId > 0)
        {
            batchUpdateSiteId(st, minId, maxId);
            minId = maxId;
            maxId = findMaxIdForBatch(st, minId);
        }
    }

    private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException
    {
        int maxId = 0;

        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM flow_runs " +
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
        // IS DISTINCT FROM also matches NULL site_ids and skips rows that already hold the flow's
        // value, so a rerun writes nothing; runs with no matching flow are left unchanged.
        st.execute("UPDATE public.flow_runs AS flow_runs " +
                   "SET site_id = flows.site_id " +
                   "FROM public.flows AS flows " +
                   "WHERE flow_runs.flow_id = flows.id " +
                    " AND flow_runs.id > " + minId +
                    " AND flow_runs.id <= " + maxId +
                    " AND flow_runs.site_id IS DISTINCT FROM flows.site_id");
    }
}

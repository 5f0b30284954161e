/*
 * Fills flow_output_step_runs.site_id from the flow each row points at, in consecutive id ranges
 * of up to BATCH_SIZE rows. findMaxIdForBatch returns the largest id among the next BATCH_SIZE ids
 * above the last range, or 0 once none are left. migrate updates that range and repeats until the
 * 0 arrives.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210121104617BackfillSiteIdInFlowOutputStepRuns extends AbstractDatabaseMigration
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

        // The inner LIMIT picks the chunk and the outer MAX gives its upper bound; COALESCE maps
        // an empty chunk to 0, and ids of 0 or below are never visited.
        String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM (SELECT id FROM flow_output_step_runs " +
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
        // Rows whose flow_id matches no flow are left untouched, and the IS DISTINCT FROM test
        // limits writes to rows whose value is NULL or differs.
        st.execute("UPDATE public.flow_output_step_runs AS flow_output_step_runs " +
                   "SET site_id = flows.site_id " +
                   "FROM public.flows AS flows " +
                   "WHERE flow_output_step_runs.flow_id = flows.id " +
                    " AND flow_output_step_runs.id > " + minId +
                    " AND flow_output_step_runs.id <= " + maxId +
                    " AND flow_output_step_runs.site_id IS DISTINCT FROM flows.site_id");
    }
}

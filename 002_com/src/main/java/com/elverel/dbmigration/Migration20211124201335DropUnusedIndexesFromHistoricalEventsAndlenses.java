/*
 * Drops one index on public.historical_events and one on public.lenses concurrently, each guarded
 * by IF EXISTS so a rerun succeeds.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211124201335DropUnusedIndexesFromHistoricalEventsAndlenses  extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_historical_events_on_hist_published_connection_id;";
        st.execute(dropIndex);

        dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.lenses_updated_at_idx;";
        st.execute(dropIndex);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False because DROP INDEX CONCURRENTLY fails inside a transaction block.
        return  false;
    }
}

/*
 * Recreates historical_events.hist_database_id as an empty integer column, indexes it concurrently
 * and stores a comment on it in the catalog. The steps run in order: drop, add, index, comment.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190530171316AddHistDatabaseIdColumnToHistoricalEvents extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Dropping first lets a rerun succeed, but it discards any values already stored and also
        // removes the column's index, which the build below then recreates.
        st.execute("ALTER TABLE historical_events DROP COLUMN IF EXISTS hist_database_id;");
        st.execute("ALTER TABLE historical_events ADD COLUMN hist_database_id integer;");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_historical_events_on_hist_database_id " +
                "ON public.historical_events USING btree " +
                "(hist_database_id) TABLESPACE pg_default;"
        );

        st.execute(
            "COMMENT ON COLUMN historical_events.hist_database_id IS " +
                "'A reference to the primary key id column for a record in the hist_database_assets table.';"
        );
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False, since CREATE INDEX CONCURRENTLY is refused inside a transaction block.
        return false;
    }
}

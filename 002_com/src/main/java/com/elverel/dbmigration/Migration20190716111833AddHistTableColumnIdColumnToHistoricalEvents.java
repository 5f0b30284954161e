/*
 * Recreates two empty integer columns on historical_events, hist_table_id and hist_column_id. For
 * each, it builds a concurrent index and stores a catalog comment, in the order drop, add, index,
 * comment.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190716111833AddHistTableColumnIdColumnToHistoricalEvents extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Drop-then-add lets a rerun succeed, but each run empties the column and removes its
        // index, which the following build recreates.
        st.execute("ALTER TABLE historical_events DROP COLUMN IF EXISTS hist_table_id;");
        st.execute("ALTER TABLE historical_events ADD COLUMN hist_table_id integer;");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_historical_events_on_hist_table_id " +
                "ON public.historical_events USING btree " +
                "(hist_table_id) TABLESPACE pg_default;"
        );

        st.execute(
            "COMMENT ON COLUMN historical_events.hist_table_id IS " +
                "'A reference to the primary key id column for a record in the hist_table_assets table.';"
        );

        // This is reached only if every hist_table_id step succeeded, because an SQLException ends
        // the method and leaves hist_column_id untouched.
        st.execute("ALTER TABLE historical_events DROP COLUMN IF EXISTS hist_column_id;");
        st.execute("ALTER TABLE historical_events ADD COLUMN hist_column_id integer;");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_historical_events_on_hist_column_id " +
                "ON public.historical_events USING btree " +
                "(hist_column_id) TABLESPACE pg_default;"
        );

        st.execute(
            "COMMENT ON COLUMN historical_events.hist_column_id IS " +
                "'A reference to the primary key id column for a record in the hist_column_assets table.';"
        );
    }

    @Override
    protected boolean isRunningInTransaction() {
        // False, since concurrent index builds are refused inside a transaction block.
        return false;
    }
}

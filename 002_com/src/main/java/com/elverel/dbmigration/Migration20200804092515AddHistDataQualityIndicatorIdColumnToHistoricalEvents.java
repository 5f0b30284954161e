/*
 * Recreates hist_data_quality_indicator_id on historical_events as an empty integer column, builds
 * a btree index on it concurrently, and attaches a column comment.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200804092515AddHistDataQualityIndicatorIdColumnToHistoricalEvents extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Dropping first discards any existing values and lets the unguarded ADD COLUMN succeed on
        // a rerun; the drop also removes the index on that column, so the index is rebuilt on
        // every run.
        st.execute("ALTER TABLE historical_events DROP COLUMN IF EXISTS hist_data_quality_indicator_id;");
        st.execute("ALTER TABLE historical_events ADD COLUMN hist_data_quality_indicator_id integer;");

        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_historical_events_on_hist_data_quality_indicator_id ON public.historical_events USING btree (hist_data_quality_indicator_id) TABLESPACE pg_default;");
        st.execute("COMMENT ON COLUMN historical_events.hist_data_quality_indicator_id IS 'A reference to the primary key id column for a record in the hist_data_quality_indicators table.';");
    }

    @Override
    protected boolean isRunningInTransaction() {

        /* Creating index concurrently can't be run within a transaction */

        return false;
    }
}

/*
 * Builds a btree index on historical_events.hist_target_site_id concurrently, which PostgreSQL
 * refuses inside a transaction. There is no IF NOT EXISTS, so a rerun fails once the index exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210624164000CreateIndexOnHistoricalEvents extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    st.execute("CREATE INDEX CONCURRENTLY index_historical_events_on_hist_target_site_id ON public.historical_events "+
               "USING btree (hist_target_site_id ASC NULLS LAST) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

}

/*
 * Builds a btree index on flow_parameters.flow_id concurrently, outside a transaction because
 * PostgreSQL rejects CREATE INDEX CONCURRENTLY inside one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210910102137AddFlowIdIndexToFlowParameters extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Without IF NOT EXISTS, a rerun errors if the index exists.
    st.execute("CREATE INDEX CONCURRENTLY index_flow_parameters_on_flow_id "+
               "ON public.flow_parameters USING btree (" +
               "flow_id) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}

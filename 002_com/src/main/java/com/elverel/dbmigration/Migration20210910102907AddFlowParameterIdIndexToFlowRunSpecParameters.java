/*
 * Builds a btree index on flow_run_spec_parameters.flow_parameter_id concurrently, outside a
 * transaction because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210910102907AddFlowParameterIdIndexToFlowRunSpecParameters extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    // Without IF NOT EXISTS, a rerun errors if the index exists.
    st.execute("CREATE INDEX CONCURRENTLY index_flow_run_spec_parameters_on_flow_parameter_id "+
               "ON public.flow_run_spec_parameters USING btree (" +
               "flow_parameter_id) TABLESPACE pg_default;");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}

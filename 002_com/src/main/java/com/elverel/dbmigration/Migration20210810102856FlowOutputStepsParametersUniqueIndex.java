/*
 * Drops the unique index on flow_output_steps_parameters (flow_output_step_id, flow_parameter_id)
 * if present, then rebuilds it concurrently outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210810102856FlowOutputStepsParametersUniqueIndex extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_flow_output_steps_parameters_on_flow_output_step_id_and_flow_parameter_id_unique;");
    // The build fails and leaves an invalid index if duplicate pairs exist; the drop before it
    // lets a rerun start over.
    st.execute("CREATE UNIQUE INDEX CONCURRENTLY " +
               "index_flow_output_steps_parameters_on_flow_output_step_id_and_flow_parameter_id_unique " +
               "ON public.flow_output_steps_parameters (" +
               "flow_output_step_id, flow_parameter_id);");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

}

/*
 * Drops the flow_run_spec_output_steps_parameters table from the public schema. IF EXISTS makes a
 * rerun do nothing once the table is gone, and the migration runs outside a transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210913180744DropFlowRunSpecOutputStepsParametersTable extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("DROP TABLE IF EXISTS public.flow_run_spec_output_steps_parameters;");
    }

    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}

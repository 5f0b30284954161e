/*
 * Indexes flow_output_steps.datarole_id concurrently in the default tablespace, and skips the
 * build when an index with that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190611120001AddDataRoleIdToFlowOutputStepsIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_output_steps_on_datarole_id " +
            "ON public.flow_output_steps USING btree (datarole_id) TABLESPACE pg_default;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because concurrent builds are rejected inside a transaction block.
        return false;
    }
}

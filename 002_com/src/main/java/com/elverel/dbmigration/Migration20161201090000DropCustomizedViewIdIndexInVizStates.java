/*
 * Drops the customized_view_id index on viz_states concurrently, so the transaction flag is false,
 * since PostgreSQL refuses this statement inside a transaction block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drops the customized_view_id index on viz_states.
 */
public class Migration20161201090000DropCustomizedViewIdIndexInVizStates extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // With no IF EXISTS, this fails when the index does not exist.
        st.execute("DROP INDEX CONCURRENTLY viz_states_customized_view_id_index");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}

package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds the following indexes to the viz_states table
 * <ul>
 *     <li>data_id</li>
 *     <li>image_id</li>
 *     <li>thumbnail_id</li>
 * </ul>
 */
public class Migration20161102170203AddIndicesToVizStates extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // These are three separate concurrent builds. If a later one fails, the earlier indexes
        // remain, since no transaction wraps them, so each is dropped first if present.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS viz_states_data_id_index");
        st.execute("CREATE INDEX CONCURRENTLY viz_states_data_id_index ON viz_states (data_id)");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS viz_states_image_id_index");
        st.execute("CREATE INDEX CONCURRENTLY viz_states_image_id_index ON viz_states (image_id)");
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS viz_states_thumbnail_id_index");
        st.execute("CREATE INDEX CONCURRENTLY viz_states_thumbnail_id_index ON viz_states (thumbnail_id)");
   }

    /**
     * Concurrent index builds are rejected inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

}

package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Renames the ActivateAlertsTask task type to EnqueueDataAlertsTask in the tasks table.
 */
public class Migration20161026193000RenameActivateAlertsTask extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Rows with any other type are untouched, and a rerun finds nothing left to rename.
        st.execute("UPDATE tasks SET type = 'EnqueueDataAlertsTask' WHERE type = 'ActivateAlertsTask'");
    }
}

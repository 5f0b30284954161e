/*
 * Runs SELECT 1 and nothing else, so applying this migration leaves schema and data unchanged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190602174735AddHistTableColumnIdColumnToHistoricalEvents extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // The result set is never read; the statement only has to succeed.
        st.execute("SELECT 1;"); //No-op migration
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}

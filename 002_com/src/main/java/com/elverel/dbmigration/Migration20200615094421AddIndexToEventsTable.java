/*
 * Adds a luid index and a status-then-created_at index to the extensions events table without
 * blocking writes, and IF NOT EXISTS lets a rerun skip indexes already built.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200615094421AddIndexToEventsTable extends com.elverel.dbmigration.AbstractDatabaseMigration {

	@Override
	protected void migrate(Statement st) throws SQLException {
		st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS extensions_events_luid_idx ON extensions_events (luid)");
		// Status leads, so this index serves lookups by status alone or status with a created_at
		// range, not created_at alone.
		st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS extensions_events_created_at_status_idx ON extensions_events (status, created_at)");
	}

	// CREATE INDEX CONCURRENTLY cannot run inside a transaction block
	@Override
	protected boolean isRunningInTransaction() {
		return false;
	}
}

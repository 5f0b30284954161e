/*
 * Adds a btree index on tasks.schedule_id concurrently, outside a transaction. IF NOT EXISTS turns
 * a rerun after success into a no-op rather than an error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Adds index on "schedule_id" column to the "tasks" table.
 */
public class Migration20170925150000AddIndexOnScheduleIdToTasksTable extends AbstractDatabaseMigration {

	@Override
	protected void migrate(final Statement st) throws SQLException {
		st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_tasks_on_schedule_id ON tasks USING btree (schedule_id)");
	}

	@Override
	protected boolean isRunningInTransaction() {
		return false;
	}
}

package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Concurrently builds a composite btree index on tasks (obj_type, obj_id). IF NOT EXISTS makes a
 * rerun skip an existing index, even an invalid one from a failed build.
 */
public class Migration20210909173230CreateIndexOnTasksForObjTypeandObjId extends AbstractDatabaseMigration {

	@Override
	protected void migrate(Statement st) throws SQLException {

		String createIndex = "CREATE INDEX CONCURRENTLY IF NOT EXISTS  idx_tasks_on_obj_type_obj_id " +
				"ON  public.tasks USING btree (" +
				"obj_type  ASC , obj_id  ASC ) TABLESPACE pg_default;";

		st.execute(createIndex);
	}

	@Override
	protected boolean isRunningInTransaction() {
		return false;
	}
}

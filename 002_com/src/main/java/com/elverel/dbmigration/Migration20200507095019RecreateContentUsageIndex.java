/*
 * Replaces the content_usage index on content type and id with a unique index over content_id,
 * content_type and operation_type. It then renames the time column to last_recorded_at.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200507095019RecreateContentUsageIndex extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(Statement statement) throws SQLException
  {
    final String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS content_usage_content_type_content_id_idx;";
    final String createUniqueIndex = "CREATE UNIQUE INDEX unique_content_id_and_type_and_operation_idx " +
                                     "ON content_usage(content_id, content_type, operation_type);";
    final String changeTimeColumnName = "ALTER TABLE content_usage RENAME COLUMN \"time\" TO last_recorded_at";

    // The unique index is built before the old index is dropped. The build fails if duplicate
    // triples already exist.
    statement.execute(createUniqueIndex);
    statement.execute(dropIndex);
    statement.execute(changeTimeColumnName);
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }
}

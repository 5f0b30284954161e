/*
 * Sets has_retry_job on failed most_recent_refreshes rows whose task belongs to an unfinished
 * extract refresh or increment job. migrate gathers the matching task_ids from background_jobs.
 * runMigrationScript then updates them in batches, each in its own BEGIN/COMMIT block.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets flag has_retry_job on most recent refreshes having failures
 */
public class Migration20200529195734SetHasRetryJobBaseOnBackgroundJobTable extends AbstractDatabaseMigration
{
  /**
   * Number of task ids per UPDATE. For example, 23 ids give batches of 10, 10 and 3.
   */
  private static final int S_BATCH_SIZE = 10;

  protected void migrate(final Statement st) throws SQLException
  {
    // Matches jobs whose job_type contains increment_extracts or refresh_extracts and whose
    // progress is below 100. Rows with a null task_id are left out.
    final StringBuilder queryJobs = new StringBuilder(" SELECT task_id")
      .append(" FROM background_jobs")
      .append(" WHERE ")
      .append(" task_id is not null ")
      .append(" AND (job_type like '%increment_extracts%' or job_type like '%refresh_extracts%') ")
      .append(" AND  progress < 100;");

    ResultSet rs = st.executeQuery(queryJobs.toString());

    List<String> taskIds = new ArrayList<>();
    while (rs.next())
    {
      taskIds.add(rs.getString("task_id") );
    }

    for (int i = 0; i <= taskIds.size() / S_BATCH_SIZE; ++i)
    {
      final int startIndex = i * S_BATCH_SIZE;
      final int endIndex = Math.min((i + 1) * S_BATCH_SIZE, taskIds.size());
      runMigrationScript(st, taskIds.subList(startIndex, endIndex));
    }
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }

  private void runMigrationScript(final Statement st, final List<String> taskIds) throws SQLException
  {
    // When the id count is a multiple of the batch size, the loop ends with an empty slice, which
    // is skipped here.
    if (taskIds.isEmpty())
    {
      return;
    }

    final StringBuilder queryUpdateMostRecentRefresh = new StringBuilder(" BEGIN WORK;  ")
      .append(" UPDATE most_recent_refreshes SET has_retry_job = true")
      .append(" WHERE is_failure = true ")
      .append(" AND task_id IN (" + String.join(", ", taskIds) + ");")
      .append(" COMMIT WORK;");

    st.execute(queryUpdateMostRecentRefresh.toString());
  }
}

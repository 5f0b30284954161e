package com.elverel.recommendations.datamonitoring.db;

import com.elverel.recommendations.datamonitoring.IDatabaseConnectionPool;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Records the lifecycle of dataflow update jobs, and uses recent job outcomes as a signal of
 * failures across the whole system.
 */
@Component
public class JobHistorySerializer {
  private final IDatabaseConnectionPool m_databaseConnectionPool;

  /**
   * Rows always start as STARTED. RETURNING gives back the generated key, so the same row can be
   * finished later through UPDATE_HISTORY.
   */
  private static final String INSERT_HISTORY =
      "INSERT INTO datamonitoring_data.df_job_history "
      + "  (view_luid, view_id, site_luid, site_id, status, started_at) VALUES(?, ?, ?, ?, 'STARTED', ?) RETURNING pkey;";

  private static final String UPDATE_HISTORY =
      "UPDATE datamonitoring_data.df_job_history SET status = ?, completed_at = ? "
      + "WHERE pkey = ?;";


  /* Used to support calculating System Failure Rejections */
  /* If over this ratio of the last n jobs are failed, system is currently experiencing failures */
  private final static double SYSTEM_FAILURE_RATIO = 0.1;
  /**
   * This is both the size of the window of recent completed jobs and the minimum count before the
   * ratio is used. With 10 jobs, two failures give 0.2 > 0.1 and return true; one failure gives
   * 0.1, which is not greater, so it returns false.
   */
  private final static int SYSTEM_FAILURE_SAMPLE_SIZE = 10;

  /**
   * Counts FAILED and SYSTEM jobs among at most the 10 most recently completed jobs of the last 24
   * hours, across all sites. TRANSIENT and REJECTED jobs count only toward the total. STARTED rows
   * are excluded so that jobs still running do not dilute the ratio.
   */
  private final static String SELECT_SYSTEM_FAILURE_COUNTS = ""
      + "SELECT "
      + " count(*) FILTER ("
      + "WHERE status IN ('"+JobStatus.FAILED.getDBValue()+"','"+JobStatus.SYSTEM_FAILURE.getDBValue()+"')"
      + ") AS failedJobs, "
      + " count(*) AS totalJobs "
      + "FROM ("
      + "   SELECT status, completed_at"
      + "   FROM datamonitoring_data.cross_site_df_job_history "
      + "   WHERE completed_at > (NOW() AT TIME ZONE 'UTC') - interval '24 hours' "
      + "     AND status != '"+JobStatus.STARTED.getDBValue()+"'"
      + "    ORDER BY completed_at DESC "
      + "   LIMIT " + SYSTEM_FAILURE_SAMPLE_SIZE
      + " ) AS recentlyCompletedJobs;";

  public JobHistorySerializer(IDatabaseConnectionPool databaseConnectionPool) {
    m_databaseConnectionPool = databaseConnectionPool;
  }

  /**
   * Writes a new job history row to the database. Use this when starting a new dataflow update job.
   *
   * @param sheetId contains the site luid/id & view luid/id for the job target
   * @param startTime the time that the job processing starts
   *
   * @return the pkey of the generated records, for use on eventual updates
   */
  public UUID createJobHistory(SheetIdentifier sheetId, Instant startTime) {
    // The connection is scoped to the sheet's site. Both the connection and the statement are
    // closed by try-with-resources.
    try (Connection connection = m_databaseConnectionPool.getConnection(sheetId.getSiteId());
        PreparedStatement stmt = connection.prepareStatement(INSERT_HISTORY)) {
        // Types.OTHER lets the Postgres driver pass the UUID as a non-text value for the uuid
        // column.
        stmt.setObject( 1, sheetId.getServerViewLuid(), Types.OTHER);
        stmt.setInt(    2, sheetId.getServerViewId());
        stmt.setObject( 3, sheetId.getSiteLuid(), Types.OTHER);
        stmt.setInt(    4, sheetId.getSiteId());
        // Stored as UTC wall-clock time. The failure query compares completed_at against NOW() AT
        // TIME ZONE 'UTC', so all timestamps written here must stay in UTC.
        stmt.setObject( 5, LocalDateTime.ofInstant(startTime, ZoneOffset.UTC));

        // executeQuery is used because RETURNING produces a result set.
        ResultSet resultSet = stmt.executeQuery();
        resultSet.next();
        UUID pkey = resultSet.getObject("pkey", UUID.class);

        return pkey;

    } catch (SQLException e) {
      // SQL errors surface unchecked. The caller gets no key, so it cannot later finalize this
      // job's row.
      throw new RuntimeException("Failed to write job history", e);
    }
  }

  /**
   * Updates an existing job history record with a final status (and completion time).
   * 
   * @param pkey job history primary key
   * @param sheetId identifies the associated tableau site
   * @param status job status to set
   * @param completedTime the time the job reached a completion state
   */
  public void updateJobHistory(UUID pkey, SheetIdentifier sheetId,
      JobStatus status, Instant completedTime) {
    try (Connection connection = m_databaseConnectionPool.getConnection(sheetId.getSiteId());
        PreparedStatement stmt = connection.prepareStatement(UPDATE_HISTORY)) {
        stmt.setString( 1, status.getDBValue());
        // Uses the same UTC conversion as the start time, for the same reason.
        stmt.setObject( 2, LocalDateTime.ofInstant(completedTime, ZoneOffset.UTC));
        stmt.setObject( 3, pkey, Types.OTHER);

        stmt.execute();
      

    } catch (SQLException e) {
      throw new RuntimeException("Failed to update job history", e);
    }
  }

  /**
   * @return <code>true</code> if at least {@value SYSTEM_FAILURE_SAMPLE_SIZE} jobs completed in the last
   *     24 hours and the failure ratio of the most recent ones exceeds {@value SYSTEM_FAILURE_RATIO},
   *     <code>false</code> otherwise.
   */
  public boolean isSystemCurrentlyExperiencingFailures() {
    // A siteless connection is used because the query reads the cross-site history table.
    try (Connection connection = m_databaseConnectionPool.getSitelessConnection();
        PreparedStatement stmt = connection.prepareStatement(SELECT_SYSTEM_FAILURE_COUNTS)) {
        
        ResultSet resultSet = stmt.executeQuery();

        if (resultSet.next()) {
          int failedJobs = resultSet.getInt("failedJobs");
          int totalJobs = resultSet.getInt("totalJobs");

          // Fewer than SYSTEM_FAILURE_SAMPLE_SIZE jobs never count as a failing system. This check
          // also keeps totalJobs from being zero in the division.
          return totalJobs >= SYSTEM_FAILURE_SAMPLE_SIZE && ((double) failedJobs / totalJobs) > SYSTEM_FAILURE_RATIO;
        } else {
          // An aggregate query without GROUP BY yields exactly one row, so this branch is
          // defensive.
          return false;
        }

    } catch (SQLException e) {
      throw new RuntimeException("Failed to determine if system is currently experiencing failures.", e);
    }
  }
}

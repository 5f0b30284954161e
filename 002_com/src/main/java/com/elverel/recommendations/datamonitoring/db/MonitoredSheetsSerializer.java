/*
 * Keeps a PostgreSQL table of monitored sheets, keyed by view and site LUID, and runs reads and
 * deletes over it across all sites or for one site. Each write call stamps every row it adds with
 * one shared time_last_ranked. The age-based deletes then drop rows whose stamp has fallen more
 * than a given number of days behind the database clock, so rewriting a sheet keeps it alive. Each
 * public method borrows its own connection from the pool and closes it when done. Methods catch
 * SQLException and only log it, so a failure shows up to callers as an empty or partial result or
 * a silent no-op.
 */
package com.elverel.recommendations.datamonitoring.db;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.recommendations.datamonitoring.IDatabaseConnectionPool;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MonitoredSheetsSerializer {

  private static final Logger LOGGER = LoggerFactory.getLogger(MonitoredSheetsSerializer.class);

  /**
   * Source of every connection used here: getSitelessConnection for cross-site work,
   * getConnection(siteId) for most per-site work.
   */
  private final IDatabaseConnectionPool m_databaseConnectionPool;

  /**
   * On a (view_luid, site_luid) conflict only time_last_ranked is overwritten, so an existing row
   * keeps its view_id and site_id and just gets a fresher stamp.
   */
  private static final String UPSERT_MONITORED_SHEETS_QUERY =
      "INSERT INTO datamonitoring_data.monitored_sheets (view_luid, view_id, site_luid, site_id, time_last_ranked) VALUES(?, ?, ?, ?, ?) "
          + "ON CONFLICT (view_luid, site_luid) DO UPDATE SET time_last_ranked = EXCLUDED.time_last_ranked;";
  private static final String SELECT_MONITORED_SHEETS_QUERY =
      "SELECT view_luid, view_id, site_luid, site_id FROM datamonitoring_data.monitored_sheets;";
  private static final String SELECT_MONITORED_SHEETS_FOR_SITE_QUERY =
      "SELECT view_luid, view_id, site_luid, site_id FROM datamonitoring_data.monitored_sheets WHERE site_id = ?;";
  /**
   * The bound day count scales a one-day interval: with 30, rows last ranked more than 30 days
   * before the database's CURRENT_TIMESTAMP are removed. The writes use the Java clock, so the two
   * clocks are compared.
   */
  private static final String DELETE_OLD_SHEETS_QUERY =
      "DELETE FROM datamonitoring_data.monitored_sheets WHERE time_last_ranked < CURRENT_TIMESTAMP - (? * INTERVAL '1 day');";
  private static final String DELETE_OLD_SHEETS_FOR_SITE_QUERY =
      "DELETE FROM datamonitoring_data.monitored_sheets WHERE site_id = ? AND time_last_ranked < CURRENT_TIMESTAMP - (? * INTERVAL '1 day');";
  private static final String DELETE_SHEET_BY_SERVER_VIEW_ID_QUERY =
      "DELETE FROM datamonitoring_data.monitored_sheets WHERE view_id = ?;";
  private static final String DELETE_SHEETS_BY_SITE_ID_QUERY =
      "DELETE FROM datamonitoring_data.monitored_sheets WHERE site_id = ?;";
  /**
   * Yields each site id once, however many sheets that site has.
   */
  private static final String SELECT_SITES_QUERY =
      "SELECT distinct(site_id) FROM datamonitoring_data.monitored_sheets;";

  @Autowired
  public MonitoredSheetsSerializer(IDatabaseConnectionPool databaseConnectionPool) {
    m_databaseConnectionPool = databaseConnectionPool;
  }

  /**
   * All sheets go into one batch that runs once. A SQLException is logged and swallowed, so the
   * caller cannot tell whether any rows were written.
   */
  public void writeMonitoredSheets(Collection<SheetIdentifier> sheets) {
    LOGGER.info("Writing {} sheets to the monitored_sheets table.", sheets.size());
    try (Connection connection = m_databaseConnectionPool.getSitelessConnection()) {
      PreparedStatement stmt = connection.prepareStatement(UPSERT_MONITORED_SHEETS_QUERY);

      // Read once before the loop so every row in this call gets the same time_last_ranked. It
      // comes from getCurrentTime so tests can pin it.
      Timestamp timestamp = Timestamp.from(getCurrentTime());

      for (SheetIdentifier sheet : sheets) {
        stmt.setObject(1, sheet.getServerViewLuid(), Types.OTHER);
        stmt.setInt(2, sheet.getServerViewId());
        stmt.setObject(3, sheet.getSiteLuid(), Types.OTHER);
        stmt.setInt(4, sheet.getSiteId());
        stmt.setTimestamp(5, timestamp);
        stmt.addBatch();
      }

      stmt.executeBatch();
    } catch (SQLException exception) {
      LOGGER.error("Failed to write to the data monitoring database when updating monitored sheets. {}", exception);
    }
  }

  /**
   * Same upsert as writeMonitoredSheets, but rows whose site id differs from siteId are skipped
   * and logged instead of written. It still uses a siteless connection.
   */
  public void writeMonitoredSheetsForSite(int siteId, Collection<SheetIdentifier> sheets) {
    LOGGER.info("Writing {} sheets to the monitored_sheets table for site id={}.", sheets.size(),
        siteId);
    try (Connection connection = m_databaseConnectionPool.getSitelessConnection()) {
      PreparedStatement stmt = connection.prepareStatement(UPSERT_MONITORED_SHEETS_QUERY);

      Timestamp timestamp = Timestamp.from(getCurrentTime());

      for (SheetIdentifier sheet : sheets) {
        // For example, siteId=5 with sheets on sites 5, 5 and 7 batches two rows and logs one
        // error.
        if (sheet.getSiteId() == siteId) {
          stmt.setObject(1, sheet.getServerViewLuid(), Types.OTHER);
          stmt.setInt(2, sheet.getServerViewId());
          stmt.setObject(3, sheet.getSiteLuid(), Types.OTHER);
          stmt.setInt(4, sheet.getSiteId());
          stmt.setTimestamp(5, timestamp);
          stmt.addBatch();
        } else {
          LOGGER.error("Attempted to write to the data monitoring database a sheet that is not in the current site. Current site id={}, sheet id={}, sheet siteId={}", siteId, sheet.getServerViewId(), sheet.getSiteId());
        }
      }

      stmt.executeBatch();
    } catch (SQLException exception) {
      LOGGER.error("Failed to write to the data monitoring database when updating monitored sheets for site id={}. {}",
          siteId, exception);
    }
  }

  /**
   * Returns every row in the table. On a SQLException the set holds whatever rows were read before
   * the failure, possibly none.
   */
  public Set<SheetIdentifier> selectAllMonitoredSheets() {
    LOGGER.info("Fetching all monitored sheets.");
    Set<SheetIdentifier> monitoredSheets = new HashSet<>();
    try (Connection connection = m_databaseConnectionPool.getSitelessConnection()) {
      PreparedStatement selectStmt = connection.prepareStatement(SELECT_MONITORED_SHEETS_QUERY);
      ResultSet resultSet = selectStmt.executeQuery();
      while (resultSet.next()) {
        UUID viewLuid = resultSet.getObject(1, UUID.class);
        int viewId = resultSet.getInt(2);
        UUID siteLuid = resultSet.getObject(3, UUID.class);
        int siteId = resultSet.getInt(4);
        monitoredSheets.add(new SheetIdentifier(viewLuid, viewId, siteLuid, siteId));
      }
    } catch (SQLException exception) {
      LOGGER.error("Failed to read from the data monitoring database. {}", exception);
    }
    LOGGER.info("Found {} monitored sheets.", monitoredSheets.size());
    return monitoredSheets;
  }

  /**
   * Same result rules as selectAllMonitoredSheets, limited to rows whose site_id equals siteId.
   */
  public Set<SheetIdentifier> selectMonitoredSheetsForSite(int siteId) {
    LOGGER.info("Fetching monitored sheets for site {}.", siteId);
    Set<SheetIdentifier> monitoredSheets = new HashSet<>();
    try (Connection connection = m_databaseConnectionPool.getConnection(siteId)) {
      PreparedStatement selectStmt = connection.prepareStatement(SELECT_MONITORED_SHEETS_FOR_SITE_QUERY);
      selectStmt.setInt(1, siteId);
      ResultSet resultSet = selectStmt.executeQuery();
      while (resultSet.next()) {
        UUID viewLuid = resultSet.getObject(1, UUID.class);
        int viewId = resultSet.getInt(2);
        UUID siteLuid = resultSet.getObject(3, UUID.class);
        // The site_id column is not fetched; the parameter is used instead, since the WHERE clause
        // makes them equal.
        monitoredSheets.add(new SheetIdentifier(viewLuid, viewId, siteLuid, siteId));
      }
    } catch (SQLException exception) {
      LOGGER.error("Failed to read from the data monitoring database for site id={}. {}", siteId, exception);
    }
    LOGGER.info("Found {} monitored sheets for site {}.", monitoredSheets.size(), siteId);
    return monitoredSheets;
  }

  /**
   * Runs across all sites on a siteless connection; see DELETE_OLD_SHEETS_QUERY for how days maps
   * to a cutoff.
   */
  public void deleteOldSheets(int days) {
    LOGGER.info("Deleting all monitored sheets not ranked in the past {} days.", days);
    try(Connection connection = m_databaseConnectionPool.getSitelessConnection()) {
      PreparedStatement deleteStmt = connection.prepareStatement(DELETE_OLD_SHEETS_QUERY);
      deleteStmt.setInt(1, days);
      deleteStmt.execute();
    } catch (SQLException exception) {
      LOGGER.error("Failed to delete old sheets from the data monitoring database. {}", exception);
    }
  }

  public void deleteOldSheetsForSite(int siteId, int days) {
    LOGGER.info("Deleting monitored sheets for the site {} not ranked in the past {} days.", siteId, days);
    try(Connection connection = m_databaseConnectionPool.getConnection(siteId)) {
      PreparedStatement deleteStmt = connection.prepareStatement(DELETE_OLD_SHEETS_FOR_SITE_QUERY);
      // Placeholder order matches the query: site id first, then the day count.
      deleteStmt.setInt(1, siteId);
      deleteStmt.setInt(2, days);
      deleteStmt.execute();
    } catch (SQLException exception) {
      LOGGER.error("Failed to delete old sheets from the data monitoring database for site id={}. {}", siteId, exception);
    }
  }

  /**
   * Delegates unchanged to deleteSheetsForSite.
   */
  public void deleteSheets(int siteId, Collection<Integer> serverViewIds) {
    deleteSheetsForSite(siteId, serverViewIds);
  }

  /**
   * Batches one delete per view id and runs the batch once. The statement is closed by
   * try-with-resources along with the connection.
   */
  public void deleteSheetsForSite(int siteId, Collection<Integer> serverViewIds) {
    LOGGER.info("Deleting {} sheets from site {}: server view ids are {}.", serverViewIds.size(), siteId, serverViewIds);
    try (Connection connection = m_databaseConnectionPool.getConnection(siteId);
         PreparedStatement stmt = connection.prepareStatement(DELETE_SHEET_BY_SERVER_VIEW_ID_QUERY)) {
      // Each Integer is unboxed here, so a null element throws NullPointerException, which the
      // SQLException handler does not catch.
      for (int viewId : serverViewIds) {
        stmt.setInt(1, viewId);
        stmt.addBatch();
      }
      stmt.executeBatch();
    } catch (SQLException exception) {
      LOGGER.error("Failed to delete sheets from monitored sheets service", exception);
    }
  }

  /**
   * Removes every row for the site, whatever its time_last_ranked.
   */
  public void deleteAllSheetsForSite(int siteId) {
    LOGGER.info("Deleting all sheets from site {}.", siteId);
    try (Connection connection = m_databaseConnectionPool.getConnection(siteId);
         PreparedStatement stmt = connection.prepareStatement(DELETE_SHEETS_BY_SITE_ID_QUERY)) {
      stmt.setInt(1, siteId);
      stmt.execute();
    } catch (SQLException exception) {
      LOGGER.error("Failed to delete sheets from monitored sheets service for site id={}.", siteId, exception);
    }
  }

  /**
   * Returns an empty set if the query fails.
   */
  public Set<Integer> selectSiteIds() {
    Set<Integer> siteIds = new HashSet<>();
    try (Connection connection = m_databaseConnectionPool.getSitelessConnection();
         PreparedStatement stmt = connection.prepareStatement(SELECT_SITES_QUERY);) {
      ResultSet resultSet = stmt.executeQuery();
      while (resultSet.next()) {
        siteIds.add(resultSet.getInt(1));
      }
    } catch (SQLException exception) {
      LOGGER.error("Failed to select site ids from monitored sheets service", exception);
    }
    return siteIds;
  }

  /**
   * Package-private and flagged for tests so a test can override it and get a fixed write
   * timestamp.
   */
  @VisibleForTesting
  Instant getCurrentTime() {
    return Instant.now();
  }
}

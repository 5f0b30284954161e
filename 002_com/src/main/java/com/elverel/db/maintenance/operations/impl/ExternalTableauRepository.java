/*
 * Extends the base repository for a user-managed PostgreSQL server. Roles are set up over a
 * connection to the "postgres" database as the external superuser. Every database this class
 * creates is then handed to the application user. createDatabase lets the superclass do the
 * creation, and only on a true result calls alterCreatedDatabase. That method changes the
 * database's owner first and then the owner of its "public" schema, turning a missing database or
 * schema into an IllegalStateException.
 */
package com.elverel.db.maintenance.operations.impl;

import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.operations.DatabaseDoesNotExistException;
import com.elverel.db.maintenance.operations.SchemaDoesNotExistException;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Non-hosted version of Tableau Repository. This class
 * holds the logic to operate on user-external Postgres databases.
 *
 */
public class ExternalTableauRepository extends BaseTableauRepository {

  /**
   * Uses getClass(), so a subclass instance logs under the subclass's name.
   */
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * Constructor
   */
  public ExternalTableauRepository(RepositoryFlavor flavor, IConfiguration configuration, IRunningInstance dbInstance) {
    super(flavor, configuration, dbInstance);
  }

  public ExternalTableauRepository(RepositoryFlavor flavor, IConfiguration configuration, IRunningInstance dbinstance,
          RepositoryUserInfoReader infoReader, DatabaseOperationHelper dbHelper, UserOperationHelper userHelper) {
    super(flavor, configuration, dbinstance, infoReader, dbHelper, userHelper);
  }

  @Override
  void ensureAdminRole() throws SQLException, IOException {
    // Both infos are fetched before connecting, so a lookup failure stops the bootstrap before any
    // role is touched.
    IRepositoryUserInfo appuserUserInfo = getRepositoryUserInfo(StandardRepositoryUser.APPUSER);
    IRepositoryUserInfo adminUserInfo = getRepositoryUserInfo(StandardRepositoryUser.ADMIN);

    m_logger.info("Bootstrapping roles ({}, {})", adminUserInfo, appuserUserInfo);
    // When the property is not set, roles are created as requiring a password.
    boolean requirePassword = m_configuration.getProperty("pgsql.require_password", Boolean.class, true);
    // The connection is to the "postgres" database, not a repository one, and is closed once both
    // steps below finish or one throws.
    try (Connection connection = getConnection("postgres", ExternalRepositoryUser.SUPERUSER)) {
      // The app user and admin roles are created or updated in one call, from a set of two infos.
      getUserHelper().createOrUpdateRoles(connection, requirePassword, Set.of(adminUserInfo, appuserUserInfo));
      // Runs after the roles exist, because granting a membership that names the admin role needs
      // that role to be present.
      getUserHelper().grantRoleMembership(connection, getRepositoryUserInfo(ExternalRepositoryUser.SUPERUSER),
              adminUserInfo);
    }
  }

  @Override
  public boolean createDatabase(String databaseName) throws SQLException {
    // A false result from the superclass skips every ownership change and is returned as false.
    if (super.createDatabase(databaseName)) {
      return alterCreatedDatabase(databaseName);
    }
    return false;
  }

  /**
   * Alter a newly created database. Called only in the event
   * that a database was created.
   *
   * @return success {@code true} if successful
   */
  protected boolean alterCreatedDatabase(String databaseName) throws SQLException {
    // Logs the key used to look up the user's name, not the resolved username.
    m_logger.debug("Setting ownership of database {} to {}", databaseName, StandardRepositoryUser.APPUSER.getUsernameKey());

    try {
      // Database ownership is set before schema ownership; if the first step fails, the schema
      // step never runs.
      setDatabaseOwnership(databaseName, StandardRepositoryUser.APPUSER);
      setSchemaOwnership(databaseName, "public", StandardRepositoryUser.APPUSER);
    } catch (DatabaseDoesNotExistException e) {
      throw new IllegalStateException("Error setting ownership of database " + databaseName
          + " database post-creation", e);
    } catch (SchemaDoesNotExistException e) {
      throw new IllegalStateException("Error setting ownership of public schema in database " + databaseName
          + " post-creation", e);
    }

    // Reached only when both ownership changes succeed, so the method returns true or throws.
    return true;
  }

}

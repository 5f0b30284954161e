/*
 * Hosted variant of the base repository. Relationship database operations only log at debug level
 * and do nothing, and the drop reports false. The set of credentials read from configuration is
 * widened with every HostedRepositoryUser that has credentials configured. createDatabase follows
 * a successful base creation by giving the database to the app user. Unlike the external variant,
 * the public schema's owner is left unchanged.
 */
package com.elverel.db.maintenance.operations.impl;

import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.operations.DatabaseDoesNotExistException;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.HostedRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.service.repository.user.source.RepositoryUserNotConfiguredException;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.sql.SQLException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosted version of ITableauRepository. The relationship database operations are no-ops here.
 */
public class HostedTableauRepository extends BaseTableauRepository {

  /**
   * Per-instance logger named after the runtime class.
   */
  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  /**
   * Constructor
   */
  public HostedTableauRepository(RepositoryFlavor flavor, IConfiguration configuration, IRunningInstance dbInstance) {
    super(flavor, configuration, dbInstance);
  }

  /**
   * Constructor with explicitly supplied collaborators.
   *
   * @param dbInstance the db manager to use for getting database connections to execute queries.
   */
  public HostedTableauRepository(RepositoryFlavor flavor, IConfiguration configuration, IRunningInstance dbInstance,
                          RepositoryUserInfoReader infoReader, DatabaseOperationHelper dbHelper,
                          UserOperationHelper userHelper) {
    super(flavor, configuration, dbInstance, infoReader, dbHelper, userHelper);
  }

  @Override
  public void recreateRelationshipDatabase() {
    m_logger.debug("Not recreating relationship DB for hosted scenarios. Choice of graphDB is TBD for hosted env.");
  }

  @Override
  public void createRelationshipDatabase() {
    m_logger.debug("Not creating relationship DB for hosted scenarios. Choice of graphDB is TBD for hosted env.");
  }

  @Override
  public boolean dropRelationshipDatabase() {
    m_logger.debug("Not dropping relationship DB for hosted scenarios. Choice of graphDB is TBD for hosted env.");
    // Always false, since nothing is dropped.
    return false;
  }

  /**
   * The hosted implementation adds in {@link HostedRepositoryUser}s to the set.
   */
  @Override
  Set<IRepositoryUserInfo> getAllRepositoryUserCredentialsFromConfig() {
    // The base set is extended in place with add, which requires it to be mutable.
    Set<IRepositoryUserInfo> userCreds = super.getAllRepositoryUserCredentialsFromConfig();
    // Each hosted user is tried on its own, so one unconfigured user does not stop the rest from
    // being added; an info equal to one already present is not added twice.
    for (HostedRepositoryUser hostedUser : HostedRepositoryUser.values()) {
      try {
        userCreds.add(getRepositoryUserInfo(hostedUser));
      } catch (RepositoryUserNotConfiguredException e) {
        // A hosted user without configured credentials is logged and skipped.
        m_logger.warn("Could not get RepositoryUserInfo for {}", hostedUser, e);
      }
    }

    return userCreds;
  }

  @Override
  public boolean createDatabase(String databaseName) throws SQLException {
    try {
      // A false result from the base creation returns false at once, with no ownership change.
      if (!super.createDatabase(databaseName)) {
        return false;
      }
      m_logger.debug("Setting ownership of database {} to {}", databaseName, StandardRepositoryUser.APPUSER.getUsernameKey());
      // Only the database owner is changed here.
      setDatabaseOwnership(databaseName, StandardRepositoryUser.APPUSER);
    } catch (DatabaseDoesNotExistException e) {
      // Turns the checked exception into an unchecked one, so callers see only SQLException as a
      // checked failure.
      throw new IllegalStateException("Error setting ownership of " + databaseName + " database post-creation", e);
    }

    // Reached only after creation and the ownership change both succeed.
    return true;
  }
}

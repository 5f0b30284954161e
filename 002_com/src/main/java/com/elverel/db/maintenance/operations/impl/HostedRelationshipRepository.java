/*
 * Implements the repository interface for a hosted setup in which only the Relationship database
 * is managed. Role setup, role updates and initialization do nothing. recreateRelationshipDatabase
 * drives the work: it drops the database and then creates it, running each step under its own
 * Failsafe retry policy. Ownership passes to the relationship app user only after a creation that
 * reports true. Every statement runs on a fresh connection to "postgres", taken from the running
 * instance's data source for a given user. close() closes all of that instance's data sources.
 */
package com.elverel.db.maintenance.operations.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.operations.DatabaseDoesNotExistException;
import com.elverel.db.maintenance.operations.ITableauRepository;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RelationshipRepositoryUser;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IAppConfigurationAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Repository that manages only the Relationship database; the other repository operations are no-ops.
 */
public class HostedRelationshipRepository implements ITableauRepository {

  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  public static final String RELATIONSHIP_DB_NAME = "Relationship";

  /**
   * Counts retries after the first attempt, so each guarded step runs at most four times.
   */
  private static final int MAX_RETRIES = 3;

  // Retries on any SQLException with backoff, so the calls run through it must be idempotent.
  private final RetryPolicy m_retryPolicy = new RetryPolicy()
          .retryOn(ImmutableList.of(SQLException.class))
          .withBackoff(250, 2000, TimeUnit.MILLISECONDS)
          .withMaxRetries(MAX_RETRIES);

  protected final IConfiguration m_configuration;

  private final IRunningInstance m_dbInstance;

  private final RepositoryUserInfoReader m_reader;

  private final DatabaseOperationHelper m_dbHelper;
  private final UserOperationHelper m_userHelper;

  /**
   * Builds the user-info reader from the running instance's cluster configuration and uses default
   * helpers.
   */
  public HostedRelationshipRepository(IConfiguration configuration, IRunningInstance dbInstance) {
    this(configuration, dbInstance,
            new RepositoryUserInfoReader(new IAppConfigurationAdapter(dbInstance.getInstance().getClusterConfiguration())),
            new DatabaseOperationHelper(), new UserOperationHelper());
  }

  public HostedRelationshipRepository(IConfiguration configuration, IRunningInstance dbInstance,
                                         RepositoryUserInfoReader infoReader, DatabaseOperationHelper dbHelper,
                                         UserOperationHelper userHelper) {
    m_configuration = configuration;
    m_dbInstance = dbInstance;
    m_reader = infoReader;
    m_dbHelper = dbHelper;
    m_userHelper = userHelper;
  }

  protected UserOperationHelper getUserHelper() {
    return m_userHelper;
  }

  @Override
  public void initializeRepository() {
    //NOP
  }

  @VisibleForTesting
  void createRelationshipDatabase() throws SQLException {
    // Ownership is only changed when this call created the database; a false result leaves
    // everything as it is.
    if (createDatabase(RELATIONSHIP_DB_NAME)) {
      m_logger.debug("Setting ownership of relationship DB to {}", m_reader.getUserInfo(RelationshipRepositoryUser.RELAPPUSER).getUsername());
      try {
        setDatabaseOwnership(RELATIONSHIP_DB_NAME, RelationshipRepositoryUser.RELAPPUSER);
      } catch (DatabaseDoesNotExistException e) {
        throw new IllegalStateException("Error setting ownership of relationship database post-creation", e);
      }
    }
  }

  /**
   * Drops the Relationship DB.
   */
  @VisibleForTesting
  boolean dropRelationshipDatabase() throws SQLException {
    return dropDatabase(RELATIONSHIP_DB_NAME);
  }

  @Override
  public void recreateRelationshipDatabase() {
    try {
      // Drop and create are retried separately. A create that fails after the drop succeeded
      // retries only the create. With a 250 to 2000 ms backoff that doubles each time, three
      // retries wait 250, 500 and 1000 ms.
      Failsafe.with(m_retryPolicy).run(this::dropRelationshipDatabase);
      Failsafe.with(m_retryPolicy).run(this::createRelationshipDatabase);
    } catch (Exception exc) {
      m_logger.error("Exception raised while re-creating relationship database.", exc);
      // Unchecked exceptions are rethrown unchanged; checked ones are wrapped in RuntimeException.
      Throwables.throwIfUnchecked(exc);
      throw new RuntimeException(exc);
    }
  }

  /**
   *  No base roles.
   */
  @Override
  public void updateBaseRoles(Set<IRepositoryUserInfo> newUserCredentials) {
  }

  /**
   * No base roles.
   */
  @Override
  public void setupBaseRoles() {
    // No-Op
  }

  /**
   * No login roles.
   */
  @Override
  public void updateLoginRoles() {
    // No-Op
  }

  /**
   * No login roles.
   */
  @Override
  public void disableLoginForRoles(List<String> roleNames) throws SQLException {
    // No-Op
  }

  @VisibleForTesting
  boolean createDatabase(String databaseName) throws SQLException {
    // Connects as the relationship app user and returns the helper's result unchanged.
    try (Connection connection = getConnection("postgres", RelationshipRepositoryUser.RELAPPUSER)) {
      return m_dbHelper.createDatabase(connection, databaseName);
    }
  }

  @VisibleForTesting
  boolean dropDatabase(String databaseName) throws SQLException {
    // Same connection pattern as createDatabase; the helper's boolean is passed straight back.
    try (Connection connection = getConnection("postgres", RelationshipRepositoryUser.RELAPPUSER)) {
      return m_dbHelper.dropDatabase(connection, databaseName);
    }
  }

  /**
   * Set the owner of a database.
   */
  @VisibleForTesting
  void setDatabaseOwnership(String databaseName, IRepositoryUser owner) throws SQLException, DatabaseDoesNotExistException {
    // Resolves the real username only for the log lines; the helper call below looks the
    // credentials up again.
    String username = m_reader.getUserInfo(owner).getUsername();
    m_logger.info("Attempting to set user {} as the owner for DB: {}", username, databaseName);

    // Connects to "postgres" as the intended owner itself, not as a separate administrative user.
    try (Connection connection = getConnection("postgres", owner)) {
      m_dbHelper.setDatabaseOwnership(connection, databaseName, getRepositoryUserCredentialsFromConfig(owner));
      m_logger.info("Successfully set user {} as the owner for DB: {}", username, databaseName);
    }
  }

  /**
   * Look up the user info (username and password) for the given repository user.
   *
   * @param owner a repository user
   * @return the user's IRepositoryUserInfo
   */
  IRepositoryUserInfo getRepositoryUserCredentialsFromConfig(IRepositoryUser owner) {
    return m_reader.getUserInfo(owner);
  }

  /**
   * Get JDBC connection for the database {@code database}
   */
  protected synchronized Connection getConnection(String database, IRepositoryUser user) throws SQLException {
    // Synchronized on this instance, so data source lookups run one at a time. Each call returns a
    // new connection, and the caller must close it.
    return m_dbInstance.getDatasource(database, user).getConnection();
  }

  @Override
  public void close() throws Exception {
    m_logger.info("Closing HostedRelationshipRepository");
    // Delegates to the running instance, closing all its data sources.
    m_dbInstance.closeAllDataSources();
  }
}

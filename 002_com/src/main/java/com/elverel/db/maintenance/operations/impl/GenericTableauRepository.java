/*
 * Generic flavour of the external repository, with the flavor fixed to GENERIC. Extension creation
 * always runs as the external superuser. Its ensureAdminRole creates or updates only the admin
 * role. The app user role and the superuser membership grant that the parent performs are left
 * out. Everything else, including the ownership transfer after createDatabase, is inherited.
 */
package com.elverel.db.maintenance.operations.impl;

import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUser;
import com.elverel.service.repository.user.IRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericTableauRepository extends ExternalTableauRepository {
  /**
   * Static logger for this class; the inherited m_logger still serves the methods that are not
   * overridden.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(GenericTableauRepository.class);


  public GenericTableauRepository(IConfiguration configuration,
                                  IRunningInstance dbInstance) {
    // Same wiring as the parent's short constructor, with only the flavor fixed.
    super(RepositoryFlavor.GENERIC, configuration, dbInstance);
  }

  public GenericTableauRepository(IConfiguration configuration, IRunningInstance dbInstance,
                           RepositoryUserInfoReader infoReader, DatabaseOperationHelper dbHelper,
                           UserOperationHelper userHelper) {
    super(RepositoryFlavor.GENERIC, configuration, dbInstance, infoReader, dbHelper, userHelper);
  }

  @Override
  void addExtension(String extensionName, IRepositoryUser user) throws SQLException {
    // Extensions are always created as the superuser, whatever user is passed in.
    super.addExtension(extensionName, ExternalRepositoryUser.SUPERUSER);
  }

  @Override
  void ensureAdminRole() throws SQLException, IOException {
    IRepositoryUserInfo adminUserInfo = getRepositoryUserInfo(StandardRepositoryUser.ADMIN);

    LOGGER.info("Bootstrapping {} role", adminUserInfo);
    // Defaults to true, as in the parent, when the property is missing.
    boolean requirePassword = m_configuration.getProperty(
        "pgsql.require_password", Boolean.class, true);
    try (Connection connection = getConnection("postgres", ExternalRepositoryUser.SUPERUSER)) {
      // Creates or updates the single admin role; the connection closes right after.
      getUserHelper().createOrUpdateRole(connection, requirePassword, adminUserInfo);
    }
  }
}

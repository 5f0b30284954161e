package com.elverel.pgsql.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.elverel.pgsql.external.util.CralterUserParser;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.connection.PgsqlConnectionBuilder;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;
import com.elverel.service.repository.user.StandardRepositoryUser;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A variant of the restore controller for restoring to a standalone Postgres database.
 */
@SuppressWarnings("Duplicates")
public class GenericPostgresRestoreImpl extends ExternalPostgresRestoreImpl
{
  private static final Logger LOGGER = LoggerFactory.getLogger( GenericPostgresRestoreImpl.class );

  private CralterUserParser m_cralterUserParser = new CralterUserParser();

  public GenericPostgresRestoreImpl( IAppConfig app, RepositoryUserInfoReader userInfoReader, ServiceEnvironment env,
                                     ObjectMapper objectMapper, int dbMaintenancePort, String postgresHost, int postgresPort,
                                     File sslCertificate, String sslmode )
  {
    // For the generic flavor, we do not have any specific users that we exclude on top of the things
    // the parent class already excludes
    super(
        Collections.emptySet(),
        app,
        RepositoryFlavor.GENERIC,
        userInfoReader,
        env,
        objectMapper, dbMaintenancePort, postgresHost, postgresPort, sslCertificate, sslmode );
  }

  /**
   * Make sure that this standalone postgres database has an admin user, creating it with the
   * superuser's connection if it is missing.
   */
  @Override
  void ensureAdminUserExists()
  {
    LOGGER.info( "Guaranteeing that the admin user exists" );
    // if admin == superuser, then we don't actually need to run any commands.
    IBasicRepositoryUserInfo superUserInfo = getUserInfo( ExternalRepositoryUser.SUPERUSER );
    IBasicRepositoryUserInfo adminUserInfo = getUserInfo( StandardRepositoryUser.ADMIN );
    if ( superUserInfo.getUsername().equals( adminUserInfo.getUsername() ) )
    {
      return;
    }

    IAppConfig app = getAppConfig();
    // Defaults to requiring a password when the setting is absent.
    boolean requirePassword = app.getProperty( "pgsql.require_password", Boolean.class ).orElse( true );
    // Connects as the superuser because the admin role may not exist yet; try-with-resources
    // closes the connection on every path.
    try ( Connection connection = new PgsqlConnectionBuilder( app )
                                      .withFlavor( getFlavor() )
                                      .withUser( ExternalRepositoryUser.SUPERUSER )
                                      .buildConnection() )
    {
      // Checked first so an existing admin role is left as it is rather than passed to
      // createOrUpdateRole.
      if ( !getUserOperationHelper().doesUserExist( connection, adminUserInfo.getUsername() ) )
      {
        // Create admin user using superuser credentials.
        LOGGER.info( "Admin user does not exist, we shall create it as a superuser" );
        getUserOperationHelper().createOrUpdateRole( connection, requirePassword, getExtendedUserInfo( StandardRepositoryUser.ADMIN ) );
      }
      else
      {
        LOGGER.info( "Admin user already existed, so we did not try to create it." );
      }
    }
    catch ( SQLException e )
    {
      // Both SQL and IO failures abort the restore as unchecked exceptions.
      throw new RuntimeException( e );
    }
    catch ( IOException e )
    {
      throw new RuntimeException( e );
    }
  }

  @Override
  protected Stream<String> filterRestoreSQL( Stream<String> lines )
  {
    // Looked up once per call, not once per streamed line.
    IBasicRepositoryUserInfo superUserInfo = getUserInfo( ExternalRepositoryUser.SUPERUSER );
    LOGGER.debug( "Filtering problematic user attributes and statements from restore SQL for restoring to Standalone Postgres" );
    // Statements targeting the superuser role are dropped before the parent's own filtering runs.
    return super.filterRestoreSQL( lines.filter( sqline -> !m_cralterUserParser.isCralterTargetRole( sqline, superUserInfo.getUsername() ) ) );
  }
}

/*
 * Restore variant for Azure that hands the parent two name prefixes and the AZURE flavor, and adds
 * two passes over the restore SQL before the parent's own filtering. Lines the parser reports as
 * targeting the configured superuser role are dropped first. The listed attributes are then
 * stripped from each remaining line.
 */
package com.elverel.pgsql.external;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.pgsql.external.util.CralterUserParser;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.ExternalRepositoryUser;
import com.elverel.service.repository.user.IBasicRepositoryUserInfo;
import com.elverel.service.repository.user.RepositoryUserInfoReader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Postgres restore implementation meant to be used against an Azure PaaS instance.
 */
public class AzurePostgresRestoreImpl extends ExternalPostgresRestoreImpl
{
  private static final Logger LOGGER = LoggerFactory.getLogger( AzurePostgresRestoreImpl.class );

  /**
   * Attributes the parser removes from role statements before the SQL reaches the server.
   */
  private static final List<String> BAD_ATTRIBUTES = Arrays.asList( "NOSUPERUSER", "NOBYPASSRLS" );
  private CralterUserParser m_cralterUserParser = new CralterUserParser();

  public AzurePostgresRestoreImpl(
      IAppConfig app, RepositoryUserInfoReader userInfoReader, ServiceEnvironment env,
      ObjectMapper objectMapper, int dbMaintenancePort, String postgresHost, int postgresPort,
      File sslCertificate, String sslmode )
  {
    super(
        Sets.newHashSet( "azure", "replication" ),
        app,
        RepositoryFlavor.AZURE,
        userInfoReader, env,
        objectMapper, dbMaintenancePort, postgresHost, postgresPort, sslCertificate, sslmode );
  }

  @Override
  protected Stream<String> filterRestoreSQL( Stream<String> lines )
  {
    // Superuser statements are removed before attribute stripping, and the parent's filter only
    // sees the reduced stream; because streams are lazy, no line is processed until the caller
    // consumes the result.
    return super.filterRestoreSQL( filterBadModifiers( filterCralterSuperuserStatements( lines ) ) );
  }

  Stream<String> filterBadModifiers( Stream<String> inStream )
  {
    LOGGER.debug( "Filtering problematic user attributes from restore SQL for restoring to Azure" );
    return inStream.map( sqlLine -> m_cralterUserParser.filterAttributes( sqlLine, BAD_ATTRIBUTES ) );
  }

  Stream<String> filterCralterSuperuserStatements( Stream<String> inStream )
  {
    LOGGER.debug( "Filtering problematic user attributes and statements from restore SQL for restoring to Azure" );
    IBasicRepositoryUserInfo superUserInfo = getUserInfo( ExternalRepositoryUser.SUPERUSER );
    // The superuser name is looked up once, when the stream is built, not once per line.
    return inStream.filter( sqline -> !m_cralterUserParser.isCralterTargetRole( sqline, superUserInfo.getUsername() ) );
  }
}

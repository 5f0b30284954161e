/*
 * Backup variant for externally managed Postgres: pg_dumpall writes only tablespaces, and role
 * data instead comes from running a bundled SQL resource through psql into a temp output file.
 * That output is parsed as a JSON array of PostgresRole, roles whose names start with a configured
 * prefix are dropped, and the rest go into the backup metadata with the flavor value. Both temp
 * files are deleted on every exit path, including failures.
 */
package com.elverel.pgsql.external;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.sun.jna.Platform;
import com.elverel.pgsql.PgsqlBackupImpl;
import com.elverel.pgsql.PgsqlBackupMetadata;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.service.repository.user.IRepositoryUserInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backup implementation that can deal with differences between an externally-managed
 * database and one that's running on a standalone Postgres instance (standard, Azure).
 */
public class ExternalPostgresBackupImpl extends PgsqlBackupImpl
{
  private static final Logger LOGGER = LoggerFactory.getLogger( ExternalPostgresBackupImpl.class );

  /**
   * Classpath resource copied unchanged into a temp file, which psql then runs.
   */
  private static final String DUMP_ROLES_RESOURCE_NAME = "dump_roles.sql";
  /**
   * Prefix of the temp output file name.
   */
  static final String DUMP_ROLES_RESULT_NAME = "dump_roles_result";

  private final RepositoryFlavor m_flavor;
  /**
   * Role names starting with any of these are left out of the metadata.
   */
  private final Set<String> m_filteredUserNamePrefixes;

  public ExternalPostgresBackupImpl(
      RepositoryFlavor flavor, Set<String> filteredUserNamePrefixes,
      ServiceEnvironment serviceEnvironment, String databaseHost, int databasePort, IRepositoryUserInfo adminInfo,
      File sslCertificate, String sslmode)
  {
    super( serviceEnvironment, databaseHost, databasePort, adminInfo, sslCertificate, sslmode );
    m_flavor = flavor;
    m_filteredUserNamePrefixes = filteredUserNamePrefixes;
  }

  @Override
  protected CommandLine getPgDumpAllCommandLine( Path backupDir )
  {
    // Only tablespace definitions go to backup.sql in the given directory; roles are captured
    // separately in getBackupMetadata.
    return getPgsqlUtils().getPostgresCommandLine( "pg_dumpall" )
        .addArgument( "--tablespaces-only" )
        .addArgument( "-f" )
        .addArgument( backupDir.resolve( "backup.sql" ).toString() );
  }

  /**
   * For externally-managed databases, the role information is gathered by running a SQL file
   * through psql rather than with pg_dumpall, and the roles are stored in the backup metadata.
   */
  @Override
  protected PgsqlBackupMetadata getBackupMetadata( Map<String, String> environment )
  {
    File sqlFile = null;
    File outputFile = null;
    try
    {
      // Files.createTempFile gives each file a unique name in the service temp directory, so
      // repeated backups do not overwrite each other's files.
      sqlFile = Files.createTempFile( getServiceEnvironment().getTempDir(), "dump_roles", ".sql" ).toFile();
      LOGGER.debug( "sqlFilePath: {}", sqlFile.getAbsolutePath() );

      createDumpRolesInputFile( sqlFile );

      outputFile = Files.createTempFile( getServiceEnvironment().getTempDir(), DUMP_ROLES_RESULT_NAME, ".json" ).toFile();
      LOGGER.debug( "outputFilePath: {}", outputFile.getAbsolutePath() );

      // Run the SQL file
      CommandLine commandLine = getPgsqlUtils().getPostgresCommandLine( Platform.isWindows() ? "psql" : "psql.bin" )
          .addArgument( "-d" ).addArgument( "postgres" ) //pass in a default database name so we don't get prompted for one if the psql command fails.
          .addArgument( "-t" )
          .addArgument( "-A" )
          .addArgument( "-f" ).addArgument( sqlFile.getAbsolutePath() )
          .addArgument( "-o" ).addArgument( outputFile.getAbsolutePath() );

      executeCommand( commandLine, environment );

      if ( !outputFile.exists() )
      {
        throw new RuntimeException( "Could not get output file used to build role information" );
      }

      // A malformed or non-array result makes readValue throw, and that exception is wrapped
      // below.
      PostgresRole[] extraRoles = m_objectMapper.readValue( outputFile, PostgresRole[].class );

      // Filter out roles whose names start with one of the filtered prefixes
      Set<PostgresRole> extraRolesSet = extraRoles == null ? Sets.newHashSet() : filterRolesForBackupMetadata( m_filteredUserNamePrefixes, Sets.newHashSet( extraRoles ) );
      PgsqlBackupMetadata metadataFile = new PgsqlBackupMetadata( m_flavor.getValue(), extraRolesSet );
      return metadataFile;
    }
    catch ( Exception e )
    {
      // Any failure, checked or not, is rethrown unchecked with the original as its cause.
      throw new RuntimeException( e );
    }
    finally
    {
      // deleteQuietly accepts null, which covers failures that happen before either file was
      // created.
      FileUtils.deleteQuietly( sqlFile );
      FileUtils.deleteQuietly( outputFile );
    }
  }

  public Set<PostgresRole> filterRolesForBackupMetadata( Set<String> prefixes, Set<PostgresRole> dbRoles )
  {
    // With prefixes {"azure","replication"}, the role "azure_admin" is dropped but "app_azure" is
    // kept, since only the start of the name is tested.
    return dbRoles.stream()
        .filter( postgresRole -> !usernameMatchesPrefix( postgresRole.getRolename(), prefixes ) )
        .collect( Collectors.toSet() );
  }

  boolean usernameMatchesPrefix( String username, Set<String> prefixes )
  {
    // An empty prefix set matches nothing, so every role is kept.
    return prefixes.stream().anyMatch( username::startsWith );
  }

  @VisibleForTesting
  long createDumpRolesInputFile( File sqlFile ) throws IOException
  {
    try (
        InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream( DUMP_ROLES_RESOURCE_NAME ) )
    {
      // Returns the number of bytes copied; if the resource is not on the classpath, the stream is
      // null and the copy fails.
      return Files.copy( resourceAsStream, sqlFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
    }
  }

}

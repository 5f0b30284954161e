/*
 * Post-restore step that asks the shared utility object to analyze the database named "workgroup",
 * passing the password file along; the state properties are never read or changed.
 */
package com.elverel.pgsql.actions.postrestore;

import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.IPostgresRestoreAction;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzeDatabaseAction implements IPostgresRestoreAction
{
  private static final Logger LOGGER = LoggerFactory.getLogger( AnalyzeDatabaseAction.class );
  private final PgsqlUtils m_utils;

  public AnalyzeDatabaseAction( PgsqlUtils utils )
  {
    m_utils = utils;
  }

  @Override
  public void performAction( Properties state, Path passwordFile )
  {
    LOGGER.info( "Attempting to analyze {} database", "workgroup" );
    // The database name is a literal here and in the log line above, so both must change together.
    m_utils.analyzeDatabase( "workgroup", passwordFile );
  }
}

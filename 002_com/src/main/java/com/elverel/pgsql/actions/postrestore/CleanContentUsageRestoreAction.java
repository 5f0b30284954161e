/*
 * Post-restore step that has the shared utility object clean the content usage table of the
 * "workgroup" database; the state properties are ignored.
 */
package com.elverel.pgsql.actions.postrestore;

import com.elverel.pgsql.PgsqlUtils;
import com.elverel.pgsql.actions.IPostgresRestoreAction;

import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanContentUsageRestoreAction implements IPostgresRestoreAction
{
  private static final Logger LOGGER = LoggerFactory.getLogger( CleanContentUsageRestoreAction.class );
  private final PgsqlUtils m_utils;

  public CleanContentUsageRestoreAction( PgsqlUtils utils )
  {
    m_utils = utils;
  }

  @Override
  public void performAction( Properties state, Path passwordFile )
  {
    LOGGER.info( "Cleaning content usage table" );
    // The database name is a literal rather than coming from the state or the constructor, so
    // every instance acts on the same database.
    m_utils.cleanContentUsageTable( "workgroup", passwordFile );
  }
}

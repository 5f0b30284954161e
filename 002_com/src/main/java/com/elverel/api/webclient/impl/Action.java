package com.elverel.api.webclient.impl;

import com.google.common.collect.Maps;
import com.elverel.domain.asyncjobs.IAsyncJob;

import java.util.Map;

/** 
 * A job can perform multiple different {@code Actions}, such as importing users, importing users in AD groups, etc. This class contains a list of
 * possible Actions that can be performed on background jobs.
 */
public enum Action
{
   /** The rebuild search index action*/
   REBUILD_SEARCH_INDEX("rebuildSearchIndex", IAsyncJob.Type.REBUILD_SEARCH_INDEX.getStrIdentifier()),
   /** The delete sites action*/
   DELETE_SITES("deleteSites", IAsyncJob.Type.DELETE_SITES.getStrIdentifier()),
   /** The import users action*/
   IMPORT_USERS("importUsers", IAsyncJob.Type.IMPORT_USERS.getStrIdentifier()),
   /** The delete users action*/
   DELETE_USERS("deleteUsers", IAsyncJob.Type.DELETE_USERS.getStrIdentifier()),
   /** The import server users action. */
   IMPORT_SERVER_USERS("importServerUsers", IAsyncJob.Type.IMPORT_SERVER_USERS.getStrIdentifier()),
   /** The sync Active Directory group action */
   SYNC_ACTIVE_DIRECTORY_GROUP("syncActiveDirectoryGroup", IAsyncJob.Type.SYNC_ACTIVE_DIRECTORY_GROUP.getStrIdentifier()),
   /** The set content-controlled permissions job. */
   SET_CONTENT_CONTROLLED_PERMISSIONS("setContentControlledPermissions", IAsyncJob.Type.SET_CONTENT_CONTROLLED_PERMISSIONS.getStrIdentifier()),
   /** The edit connections job. */
   EDIT_CONNECTIONS("editConnections", IAsyncJob.Type.EDIT_CONNECTIONS.getStrIdentifier()),
   /** The edit OAuth Connections job. */
   EDIT_OAUTH_CONNECTIONS("editOAuthConnections", IAsyncJob.Type.EDIT_OAUTH_CONNECTIONS.getStrIdentifier()),

   /** The import Active Directory group action */
   IMPORT_ACTIVE_DIRECTORY_GROUP("importActiveDirectoryGroup", IAsyncJob.Type.IMPORT_ACTIVE_DIRECTORY_GROUP.getStrIdentifier()),
   /** The publish samples action*/
   PUBLISH_SAMPLES("publishSamples", IAsyncJob.Type.PUBLISH_SAMPLES.getStrIdentifier()),
   /** The publish workbook action*/
   PUBLISH_WORKBOOK("publishWorkbook", IAsyncJob.Type.PUBLISH_WORKBOOK.getStrIdentifier()),
   /** The publish datasource action*/
   PUBLISH_DATASOURCE("publishDatasource", IAsyncJob.Type.PUBLISH_DATASOURCE.getStrIdentifier()),
   /** The publish bundles action*/
   PUBLISH_BUNDLES("publishBundles", IAsyncJob.Type.PUBLISH_BUNDLES.getStrIdentifier()),

   /** The update extract job. */
   UPDATE_EXTRACT("updateExtract", IAsyncJob.Type.UPDATE_EXTRACT.getStrIdentifier()),
   /** The self service schedules site migration job. */
   SELF_SERVICE_SCHEDULES_SITE_MIGRATION("selfServiceSchedulesSiteMigration", IAsyncJob.Type.SELF_SERVICE_SCHEDULES_SITE_MIGRATION.getStrIdentifier());

   private final String m_strIdentifier;
   private final String m_jobType;
   /**
    * Both maps are filled once by the static block and only read afterwards. If two actions ever
    * share an identifier or a job type, the one declared later overwrites the earlier one.
    */
   private static final Map<String, Action> STR_IDENTIFIER_TO_ACTION = Maps.newHashMap();
   private static final Map<String, Action> JOBTYPE_TO_ACTION = Maps.newHashMap();

   /**
    * Enum constants are constructed before static initializers run, so values() is complete here.
    * The constructor itself cannot register into these maps.
    */
   static
   {
      for (Action action : values())
      {
         STR_IDENTIFIER_TO_ACTION.put(action.getStrIdentifier(), action);
         JOBTYPE_TO_ACTION.put(action.getJobType(), action);
      }
   }

   Action(final String strIdentifier, final String jobType)
   {
      m_strIdentifier = strIdentifier;
      m_jobType = jobType;
   }

   /**
    * Get the string identifier for an action.
    * @return the string identifier
    */
   public String getStrIdentifier()
   {
      return m_strIdentifier;
   }

   /**
    * Get the job type identifier for an action.
    * @return the job type identifier
    */
   public String getJobType()
   {
      return m_jobType;
   }

   /**
    * Get the enum value for a string action identifier.
    * @param strIdentifier string action identifier
    * @return the enum value with the specified representation
    */
   public static Action fromString(final String strIdentifier)
   {
      // Returns null for an unknown or null identifier, so callers must check the result.
      return STR_IDENTIFIER_TO_ACTION.get(strIdentifier);
   }

   /**
    * Get the enum value for a background job type.
    * @param jobTypeStr background job type
    * @return the Action enum value that corresponds to the background job type
    */
   public static Action fromJobType(final String jobTypeStr)
   {
      // Keyed by the IAsyncJob.Type string, not by the action identifier. Returns null for a job
      // type no action maps to.
      return JOBTYPE_TO_ACTION.get(jobTypeStr);
   }

   /**
    * Returns the camel-case identifier rather than the constant name, so fromString(a.toString())
    * gives back a, but valueOf(a.toString()) fails.
    */
   @Override
   public String toString()
   {
      return m_strIdentifier;
   }
}

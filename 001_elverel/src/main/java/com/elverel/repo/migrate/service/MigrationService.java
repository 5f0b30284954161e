package com.elverel.repo.migrate.service;

import com.vallalor.core.config.IAppConfig;
import com.elverel.model.workgroup.dao.ISettingDao;
import com.elverel.model.workgroup.dao.IViewDao;
import com.elverel.model.workgroup.service.ISettingService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Use this class to programmatically retrieve the current repository version, and update
 * the repository from one version to the next as needed until it has been updated to the latest 
 * version.
 */
@Service
public class MigrationService
{
   protected Log m_logger = LogFactory.getLog (getClass());

   public static final int VERSION_4 = 4;
   public static final int VERSION_5 = 5;
   /**
    * Not final: executeMigration raises it to VERSION_5 when repository.type is
    * TDFSBasedRepository; otherwise it stays VERSION_4.
    */
   public static int LATEST_VERSION = VERSION_4;

   public static final String REPO_VERSION_SETTING = "repository version";

   @Autowired
   IAppConfig m_app;

   @Autowired
   ISettingService m_settingService;
   
   @Autowired
   ISettingDao m_settingDao;
   
   @Autowired
   TabProgressService m_tabProgressService;
   
   @Autowired
   IViewDao m_viewDao;
   
   @Autowired
   MigratorFourToFive m_migratorFourToFive;
   
   public void executeMigration()
   {
      m_logger.info("Migration Service started.");

      // get the current repository version
      String repoVersion = m_settingDao.findValueByName(REPO_VERSION_SETTING);

      // a TDFS based repository targets version 5
      if (!(LATEST_VERSION >= VERSION_5))
         if (m_app.getString("repository.type").equalsIgnoreCase("TDFSBasedRepository"))
            LATEST_VERSION = VERSION_5;

      // update it to the latest version
      if (repoVersion == null)
      {
         // No stored version is taken as a fresh install, so the latest version is recorded
         // directly and no migrator runs.
         createRepoSetting (LATEST_VERSION);
         m_logger.info ("This must be a fresh install. Upgraded repository version to " + LATEST_VERSION);
         // Read back so the switch below parses the stored string, just as for an existing
         // repository.
         repoVersion = m_settingDao.findValueByName(REPO_VERSION_SETTING);
      }

      // A non-integer stored value throws NumberFormatException. A case falls through to the next
      // only after its step succeeds, so an old repository is raised one version at a time; a
      // failed step breaks out with the stored version unchanged.
      switch (Integer.parseInt (repoVersion))
      {
      case VERSION_4:
         if (VERSION_4 == LATEST_VERSION) break; // stop if already at latest version
         if (m_migratorFourToFive.doMigration()) {
            // Stored right after the step succeeds, so a later run starts from version 5 even if a
            // following step fails.
            m_settingService.setValue(REPO_VERSION_SETTING, ((Integer) VERSION_5).toString());
         } else {
            break;
         }
         
      case VERSION_5:
         if (VERSION_5 == LATEST_VERSION) break; // stop if already at latest version
      default:
         break;
      }
      
      // The result is judged from the stored setting, not from the path taken through the switch.
      int version = Integer.parseInt(m_settingDao.findValueByName(REPO_VERSION_SETTING));
      
      if (version == LATEST_VERSION )
      {
         m_logger.info ("Upgraded to the current version: " + version);
      }
      else 
      {
         m_logger.info ("Repository did not successfully upgrade to current version. Stuck at version: " + version);
      }
   }
   
   /**
    * Creates the repository version setting
    * 
    * @param version
    *           - the initial value of the setting.
    */
   private void createRepoSetting (Integer version)
   {
      m_settingService.createSetting (REPO_VERSION_SETTING, "Integer", "Keeps track of the current revision of the repository.", "Repository Version Number", Integer.toString(version));
   }
}

package com.elverel.repo.migrate.service;

import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.repository.service.impl.RepositoryMigrationService;
import com.elverel.model.workgroup.service.ISettingService;

import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Moves every repository data item reported as non-migrated into the new repository. A single
 * missed item makes the whole step return false.
 */
@Service
public class MigratorFourToFive implements IBaseMigrator
{
   @Autowired
   IRepositoryDataDao m_repositoryDataDao;

   @Autowired
   IRepositoryService m_repositoryService;

   @Autowired
   ISettingService m_settingService;

   @Autowired
   TabProgressService m_tabProgressService;

   @Autowired
   RepositoryMigrationService m_repositoryMigrationService;

   protected Log m_logger = LogFactory.getLog (getClass());

   protected static final int PROGRESS_FREQUENCY = 3;
   private int m_itemCount = 0;
   private boolean m_reportMigrationErrors = false;

   @PostConstruct
   void initialize ()
   {
      // Any value of the property, even an empty one, enables the pop-up.
      m_reportMigrationErrors = System.getProperty ("reportMigrationErrors") != null;
   }

   /**
    * Executes this migration.
    * 
    * @return - indicates whether migration succeeded or not.
    */
   @Override
   public boolean doMigration ()
   {
      m_tabProgressService.main ("Migrating repository data");

      // start the migration process.
      RepositoryDataMigrator migrator = new RepositoryDataMigrator();
      int totalMissed = migrator.moveData();

      // Any missed item fails the step, so MigrationService leaves the stored version at 4.
      if (totalMissed != 0)
      {
         reportErrorMessage("The migration failed to import " + totalMissed + " item(s)\n" +
               "into the new repository. Please attempt to do another migration\n" +
               "after the installation has finished by executing the following command:\n\n" +
               "'tabadmin migrate_to_new_repository'");
         return false;
      }

      return true;
   }

   private void reportErrorMessage(String errorMessage)
   {      
      m_logger.info (errorMessage);      
      // The dialog from createDialog is modal, so setVisible blocks until the user closes it.
      // Always-on-top keeps it from opening behind other windows.
      if (m_reportMigrationErrors)
      {
         // Show pop-up message
         JOptionPane pane = new JOptionPane(errorMessage, JOptionPane.ERROR_MESSAGE);
         JDialog dialog = pane.createDialog("Repository Migration Error");
         dialog.setAlwaysOnTop(true);
         dialog.setVisible(true);
      }  
   }

   /**
    * Inner class so it can use the outer beans and the shared m_itemCount.
    */
   private class RepositoryDataMigrator
   {
      /**
       * Moves repository data items that have not been migrated yet
       * into the new repository.
       * 
       * @return a count of missed items.
       */
      public int moveData ()
      {
         int numMissed = 0;

         // get list of all non-migrated ids
         List<Long> idList = m_repositoryDataDao.getNonMigratedIds();
         int total = idList.size ();

         // migrate each item
         for (int count = 0; count < idList.size(); count++)
         {
            long id = idList.get (count);

            // Each item has its own try, so one failure is counted and the loop goes on with the
            // next id.
            File tmpFile = null;
            try
            {
               // create a temp file to copy the data into
               tmpFile = File.createTempFile ("rep_data", null);

               // copy the data into the new repository
               m_repositoryMigrationService.getFile (tmpFile.getAbsolutePath (), id);
               // Old content is cleared only after both copy calls return. If either throws, the
               // old content is left in place.
               m_repositoryMigrationService.insertById (tmpFile.getAbsolutePath (), id);

               // clear the old content for the given id
               m_repositoryDataDao.nullContentValue (id);

               // delete the temp file
               tmpFile.delete ();

               logSuccess (id, count, total);
            }
            catch (Exception e)
            {
               numMissed++;
               if (tmpFile != null)
                  tmpFile.delete ();
               logFailure (id, e);
            }
         }

         return numMissed;
      }

      /**
       * This method handles progress and tracing at the time of failure.
       * 
       * @param id
       * @param ex
       */
      public void logFailure (long id, Exception ex)
      {
         m_logger.info ("Failed to migrate a " + itemName() + " item with id (repository_data): " + id, ex);
         m_tabProgressService.details ("Failed to import " + itemName() + " item with id " + id);
      }

      /**
       * This method handles progress and tracing at the time of success.
       * 
       * @param id
       * @param itemCount
       * @param total
       */
      public void logSuccess (long id, int itemCount, int total)
      {
         // update the progress
         if (m_itemCount % PROGRESS_FREQUENCY == 0) // only update every 3rd item
            m_tabProgressService.details ("Migrating " + itemName() + " " + itemCount + "/" + total);
         // m_itemCount counts successes only, while itemCount is the loop index including
         // failures. Example: if item 0 fails and items 1 to 4 succeed, progress is sent at
         // indices 1 and 4.
         m_itemCount++;

         m_logger.info ("Successfully migrated a " + itemName() + " item with id: " + id);
      }

      /**
       * This method returns the name of the data object being migrated.
       * 
       * @return - description of data object.
       */
      public String itemName ()
      {
         return "RepositoryData";
      }
   }
}

/*
 * Loads the Spring beans from the classpath file META-INF/migrator-config.xml, fetches the
 * "migrationService" bean and runs its migration. Any exception along the way is caught and logged
 * at info level rather than rethrown. The context is closed in the finally block whenever it was
 * created.
 */
package com.elverel.repo.migrate.app;

import com.elverel.repo.migrate.service.MigrationService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main
{
   protected static Log s_logger = LogFactory.getLog (Main.class);
   
   public static void main (String[] args)
   {
      Main.start();
   }

   public static void start ()
   {
      ClassPathXmlApplicationContext context = null;
      try {
         // load the application context's beans
         context = new ClassPathXmlApplicationContext ("META-INF/migrator-config.xml");

         // now do the migration
         MigrationService migrationService = (MigrationService) context.getBean ("migrationService");
         migrationService.executeMigration();
         s_logger.info ("Migration exited succesfully.");
      }
      catch (Exception ex)
      {
         s_logger.info ("Migration service exited with an error.", ex);
      }
      finally
      {
         // The context stays null if loading the configuration threw, so there is nothing to
         // close.
         if (context != null) context.close();
      }
   }
}

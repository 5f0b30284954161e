package com.elverel.repo.migrate.service;

/**
 * One version step. MigrationService stores the next version number only when doMigration returns
 * true.
 */
public interface IBaseMigrator
{
   /**
    * Causes the migrator to execute the migration process.
    * 
    * @return - indicates whether the migration succeeded or not.
    */
   public boolean doMigration ();
}

package com.elverel.dbmigration;

/**
 * Which context are the migrations being applied?
 */
public enum MigrationContext
{
    /**
     * The default context to apply migrations
     */
    DEFAULT,

    /**
     * The site import context to apply migrations
     *
     * Migrations returning true from skipOnSiteImport() are skipped in this context
     */
    SITEIMPORT
}

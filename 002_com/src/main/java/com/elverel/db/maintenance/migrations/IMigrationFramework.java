/*
 * Contract for one source of migrations: prepare it, report its version numbers, and apply them to
 * a running instance.
 */
package com.elverel.db.maintenance.migrations;

import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.dbmigration.MigrationContext;

import java.util.Optional;
import java.util.Set;

interface IMigrationFramework
{
	void setup();

	Set<Long> getAvailableMigrations();

	/**
	 * An empty database name leaves implementations to pick their own default database.
	 */
	void runMigrations(IRunningInstance runningInstance, MigrationContext context, Optional<String> dbName);

}

/*
 * Applies Java migrations packaged in JARs whose names come from configuration. The names resolve
 * to files under the service directory's databasemaintenance folder. Construction fixes the JAR
 * lists and a migration strategy. setup must run before getAvailableMigrations, which otherwise
 * returns null. runMigrations passes the JARs, strategy and context to a MigrationDriver built
 * against the named or default database.
 */
package com.elverel.db.maintenance.migrations;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.db.maintenance.DatabaseMaintenanceAppEnvironment;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.dbmigration.MigrationContext;
import com.elverel.dbmigration.MigrationDriver;
import com.elverel.dbmigration.MigrationUtil;
import com.elverel.dbmigration.strategy.IMigrationStrategy;
import com.elverel.dbmigration.strategy.InstrumentedMigrationStrategy;
import com.elverel.dbmigration.strategy.LiveMigrationStrategy;
import com.elverel.dbmigration.strategy.SimpleMigrationStrategy;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A MigrationFramework implementation that takes a set of JARs containing Java migrations to run.
 * 
 * Configuration properties are read through {@link IConfiguration}.
 */
class JavaMigrationFramework implements IMigrationFramework
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JavaMigrationFramework.class);

	private final IMigrationStrategy m_strategy;
	private final Collection<Path> m_jars;
	private final Collection<Path> m_prototypeJars;
	private final ExternalPostgresConfiguration m_externalPostgresConfiguration;

	/**
	 * Set by setup; stays null until then.
	 */
	private Set<Long> m_availableMigrations;

	/**
	 * Used when no database name is given; only in that case are global migrations enabled.
	 */
	static final String DEFAULT_DBNAME = "workgroup";

	JavaMigrationFramework(DatabaseMaintenanceAppEnvironment env, ExternalPostgresConfiguration externalPostgresConfiguration)
	{
		m_strategy = buildMigrationStrategy(env);
		Path serviceDir = env.getServiceEnvironment().getServiceDir().resolve("databasemaintenance");

		// Names are split on commas and empty entries dropped, so "a.jar,,b.jar" gives two paths.
		// Entries are not trimmed, so a space after a comma becomes part of the file name.
		m_jars = Stream.of(env.getRequiredProperty("dbmigration.definition_jars", String.class).split(","))
			.filter(s -> !s.isEmpty())
			.map(jar -> serviceDir.resolve(jar))
			.collect(Collectors.toList());

		String environmentSpecificJarNames = env.getProperty("dbmigration.environment_specific_jars");
		if (StringUtils.isNotBlank(environmentSpecificJarNames))
		{
			// Environment-specific JARs are appended after the definition JARs, so they come last
			// in m_jars.
			Stream.of(environmentSpecificJarNames.split(","))
				.filter(s -> !s.isEmpty())
				.map(jar -> serviceDir.resolve(jar))
				.forEach(m_jars::add);
		}

		String prototypeJarNames = env.getProperty("dbmigration.prototype_jars");
		// A missing or blank property yields an empty list; otherwise parsing matches that of the
		// definition JARs.
		if (StringUtils.isBlank(prototypeJarNames))
			m_prototypeJars = Collections.emptyList();
		else
		{
			m_prototypeJars = Stream.of(prototypeJarNames.split(","))
				.filter(s -> !s.isEmpty())
				.map(jar -> serviceDir.resolve(jar))
				.collect(Collectors.toList());
		}

		m_externalPostgresConfiguration = externalPostgresConfiguration;
	}

	// For test purposes provide a way to view the collection of jars we are attempting to use for migrations.
	@VisibleForTesting
	Collection<Path> getMigrationJars(boolean includePrototype)
	{
		// Works on a copy so callers cannot change m_jars; prototype JARs, when asked for, follow
		// the regular ones.
		List<Path> jars = new ArrayList<>(m_jars);
		if (includePrototype)
		{
			jars.addAll(m_prototypeJars);
		}

		return jars;
	}

	@Override
	public void setup()
	{
		// The versions are the keys of the map MigrationUtil builds from both regular and
		// prototype JARs. They are wrapped so callers cannot change them.
		m_availableMigrations = Collections.unmodifiableSet(MigrationUtil.getAvailableMigrations(m_jars, m_prototypeJars).keySet());
		LOGGER.info("Java migrations available: {}", m_availableMigrations);
	}

	@Override
	public void runMigrations(IRunningInstance runningInstance, MigrationContext context, Optional<String> dbName)
	{
		String databaseName = dbName.orElse(DEFAULT_DBNAME);
		try
		{
			// This app-user data source is left open here; MigrationApplicator.killOldConnections
			// closes it after every framework has run.
			DataSource datasource = runningInstance.getDatasource(databaseName, StandardRepositoryUser.APPUSER);
			
			MigrationDriver.Builder builder = MigrationDriver.builder()
				.withDataSource(datasource)
				.withStrategy(m_strategy)
				.withJars(m_jars)
				.withPrototypeJars(m_prototypeJars)
				.withGlobalMigrations(!dbName.isPresent())
				.withMigrationContext(context);
			
			if (runningInstance.getInstance().isHosted())
			{
				// In hosted mode the app-user data source also serves as the privileged one, so no
				// admin connection is made.
				builder.withPrivilegedDataSource(datasource)
					.build()
					.migrateAll();
			}
			else
			{
				// Non-hosted environment, we should run using the reserved DB privileges.
				DataSource privilegedDatasource = runningInstance.getDatasource(databaseName, StandardRepositoryUser.ADMIN);
				builder.withPrivilegedDataSource(privilegedDatasource)
					.build()
					.migrateAll();

				// Only the admin data source this branch opened is closed; the app-user one stays
				// open for later steps.
				runningInstance.closeDataSource(databaseName, StandardRepositoryUser.ADMIN);
			}
		}
		catch (SQLException e)
		{
			// Checked SQL failures are rethrown unchecked, so the interface needs no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Set<Long> getAvailableMigrations()
	{
		return m_availableMigrations;
	}

	/**
	 * Layers strategies: a simple base, optionally wrapped by an instrumented one, then optionally
	 * by a live one around whatever precedes it. With both flags true the result is
	 * Live(Instrumented(Simple)). A layer's limit properties are read only when its flag is true.
	 */
	static IMigrationStrategy buildMigrationStrategy(IConfiguration env)
	{
		IMigrationStrategy strategy = new SimpleMigrationStrategy();

		if (env.getRequiredProperty("dbmigration.instrumentation.enabled", Boolean.class))
		{
			strategy =
				new InstrumentedMigrationStrategy(strategy,
					env.getRequiredProperty("dbmigration.instrumentation.lock_max_time_seconds", Integer.class),
					env.getRequiredProperty("dbmigration.instrumentation.lock_max_tables", Integer.class),
					env.getRequiredProperty("dbmigration.instrumentation.lock_max_override_tables", Integer.class),
					env.getRequiredProperty("dbmigration.instrumentation.fail_on_lock_constraint_violation", Boolean.class));
		}
		if (env.getRequiredProperty("dbmigration.live.enabled", Boolean.class))
		{
			strategy =
				new LiveMigrationStrategy(strategy, env.getRequiredProperty("dbmigration.live.lock_timeout_initial_seconds", Integer.class),
					env.getRequiredProperty("dbmigration.live.lock_timeout_max_seconds", Integer.class),
					env.getRequiredProperty("dbmigration.live.lock_retry_delay_seconds", Integer.class),
					env.getRequiredProperty("dbmigration.live.lock_retry_max_attempts", Integer.class),
					env.getRequiredProperty("dbmigration.live.lock_timeout_increment_seconds", Integer.class),
					env.getRequiredProperty("dbmigration.live.terminate_hanging_transactions_seconds", Integer.class));
		}
		return strategy;
	}
}

/*
 * Coordinates two migration frameworks for one database, named or the "workgroup" default. After
 * construction, setup prepares each framework. getMissingMigrations compares all versions the
 * frameworks offer with those recorded in the schema_migrations table. runMigrations applies the
 * frameworks in list order, then drops old connections and closes the app-user data source.
 * ANALYZE then runs only when the AnalyzeDBOnMigrations feature flag is set. validateSchema builds
 * a schema signature from the same lookup and validates it.
 */
package com.elverel.db.maintenance.migrations;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.core.FeatureFlags;
import com.elverel.db.maintenance.DatabaseMaintenanceAppEnvironment;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.util.PostgresConnectionKiller;
import com.elverel.dbmigration.MigrationContext;
import com.elverel.dbmigration.MigrationException;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.external.services.ExternalPostgresConfiguration;
import com.elverel.service.repository.user.StandardRepositoryUser;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.postgresql.util.PSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MigrationApplicator
{
	static final String DEFAULT_DBNAME = "workgroup";
	static final String DATASOURCE_ROLENAME_KEY = "jdbc.username";
	static final String DATASOURCE_PASSWORD_KEY = "jdbc.password";

	private static final Logger LOGGER = LoggerFactory.getLogger(MigrationApplicator.class);

	/**
	 * PostgreSQL's SQLSTATE for a missing table; a database with no schema_migrations table is
	 * treated as having no recorded migrations.
	 */
	private static final String UNDEFINED_TABLE = "42P01";

	private final IAppConfig m_app;
	private final IMasterNodeRetriever m_masterNodeRetriever;
	private final ServiceEnvironment m_currentServiceEnvironment;
	private final IConfiguration m_appEnvironment;
	private final PostgresConnectionKiller m_connectionKiller;
	private final List<IMigrationFramework> m_frameworks;

	@Autowired
	public MigrationApplicator(IAppConfig app, IMasterNodeRetriever masterNodeRetriever, DatabaseMaintenanceAppEnvironment appEnvironment,
		PostgresConnectionKiller connectionKiller, ExternalPostgresConfiguration externalPostgresConfiguration)
	{
		m_app = app;
		m_masterNodeRetriever = masterNodeRetriever;
		m_appEnvironment = appEnvironment;
		m_currentServiceEnvironment = appEnvironment.getServiceEnvironment();
		m_connectionKiller = connectionKiller;

		// List order is run order: Ruby-to-Java migrations are applied before Java ones.
		m_frameworks = Arrays.asList(new RubyToJavaMigrationFramework(appEnvironment, externalPostgresConfiguration),
			new JavaMigrationFramework(appEnvironment, externalPostgresConfiguration));

	}

	@PostConstruct
	void setup()
	{
		m_frameworks.forEach(IMigrationFramework::setup);
	}

	public Set<Long> getMissingMigrations(IRunningInstance runningInstance, Optional<String> dbName)
	{
		Set<Long> dbMigrations = getDatabaseMigrationInformation(runningInstance, dbName).m_migrationVersions;
		Set<Long> availableMigrations = m_frameworks.stream()
			.flatMap(framework -> framework.getAvailableMigrations().stream())
			.collect(Collectors.toSet());

		// Versions present in the database but offered by no framework are ignored. For example,
		// available {1,2,3} and recorded {1,3} give {2}. Sets.difference returns a view over the
		// two local sets.
		Sets.SetView<Long> missingDbMigrations = Sets.difference(availableMigrations, dbMigrations);

		if (!missingDbMigrations.isEmpty())
			LOGGER.info("The following migrations are missing from the database [{}].", Joiner.on(", ").join(missingDbMigrations));

		return missingDbMigrations;
	}

	public void runMigrations(IRunningInstance runningInstance, MigrationContext context, Optional<String> dbName)
	{
		// An exception from one framework stops the rest and skips the connection cleanup and
		// ANALYZE.
		m_frameworks.forEach(framework -> framework.runMigrations(runningInstance, context, dbName));

		// Runs after all frameworks so that connections opened before the schema changed are
		// dropped, as the log message explains.
		killOldConnections(runningInstance, dbName);
		if (FeatureFlags.isFeatureFlagSet(m_app, "AnalyzeDBOnMigrations"))
		{
			runAnalyze(runningInstance, dbName);
		}
	}

	void killOldConnections(IRunningInstance runningInstance, Optional<String> dbName)
	{
		killOldConnections(runningInstance, dbName.orElse(DEFAULT_DBNAME));
	}

	void killOldConnections(IRunningInstance runningInstance, String dbName)
	{
		LOGGER.info("Will now kill off old connections to ensure nobody's holding invalid cached query plans");
		try
		{
			DataSource dataSource = runningInstance.getDatasource(dbName, StandardRepositoryUser.APPUSER);
			int count = m_connectionKiller.killOldConnections(dataSource, dbName);
			LOGGER.info("Finished killing {} old connections", count);
			// Closing here releases the app-user data source the frameworks used during migration.
			runningInstance.closeDataSource(dbName, StandardRepositoryUser.APPUSER);
			LOGGER.debug("Closed dataSource after killing old connections");
		}
		catch (Exception e)
		{
			LOGGER.error("Could not kill off old connections !", e);
			// Any failure, including closing the data source, is turned into a MigrationException,
			// so runMigrations fails.
			throw new MigrationException("Could not kill off old connections", e);
		}
	}

	void runAnalyze(IRunningInstance runningInstance, Optional<String> dbName)
	{
		LOGGER.info("Will now run analyze on {}.", dbName.orElse(DEFAULT_DBNAME));
		try (
			Connection connection = runningInstance.getDatasource(dbName.orElse(DEFAULT_DBNAME), StandardRepositoryUser.APPUSER)
				.getConnection();
			PreparedStatement statement = connection.prepareStatement("ANALYZE"))
		{
			LOGGER.info("Running analyze.");
			// ANALYZE failures are only logged, so the feature-flagged step can never fail a
			// migration run.
			statement.executeUpdate();
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to run ANALYZE.", e);
		}
	}

	public void close(IRunningInstance runningInstance, Optional<String> dbName) throws Exception
	{
		// A false result means the data source was not open, which is logged rather than treated
		// as an error.
		if (!runningInstance.closeDataSourceQuietly(dbName.orElse(DEFAULT_DBNAME), StandardRepositoryUser.APPUSER))
			LOGGER.info("dataSource {} not open", dbName.orElse(DEFAULT_DBNAME));
	}

	public void validateSchema(IRunningInstance runningInstance, Optional<String> dbName)
	{
		// Also reads the recorded versions, though only the signature is used; whatever validate
		// throws reaches the caller.
		DatabaseMigrationInformation dbInfo = getDatabaseMigrationInformation(runningInstance, dbName);
		dbInfo.m_signature.validate();
	}

	// Return the migration versions recorded in the given database, along with its schema signature.
	DatabaseMigrationInformation getDatabaseMigrationInformation(IRunningInstance runningInstance, Optional<String> databaseName)
	{
		try (Connection connection = runningInstance.getDatasource(databaseName.orElse(DEFAULT_DBNAME), StandardRepositoryUser.APPUSER)
			.getConnection())
		{
			// Versions are read as text and parsed with Long.parseLong below; a non-numeric value
			// throws NumberFormatException, which leaves the method unwrapped.
			List<String> migrationVersions = new LinkedList<>();
			try (PreparedStatement statement = connection.prepareStatement("SELECT version FROM schema_migrations ORDER BY version");
				ResultSet results = statement.executeQuery())
			{
				while (results.next())
				{
					// This is the version of a migration that has been executed.
					migrationVersions.add(results.getString("version"));
				}
			}
			catch (PSQLException psqlEx)
			{
				// Only the undefined-table state is tolerated, giving an empty set so every
				// available migration counts as missing. Other PSQLException states are wrapped,
				// and other SQLExceptions reach the outer catch.
				if (psqlEx.getSQLState().equalsIgnoreCase(UNDEFINED_TABLE))
					LOGGER.info("Failed to get schema_migrations. Returning all migrations as missing.");
				else
					throw new RuntimeException(psqlEx);
			}

			return new DatabaseMigrationInformation(migrationVersions.stream().map(Long::parseLong).collect(Collectors.toSet()),
				new SchemaSignature(m_app, m_currentServiceEnvironment, m_masterNodeRetriever, runningInstance));
		}
		catch (Exception exc)
		{
			// Unchecked exceptions pass through as they are; checked ones, such as a failed
			// connection, are wrapped in RuntimeException.
			Throwables.throwIfUnchecked(exc);
			throw new RuntimeException(exc);
		}

	}

	/**
	 * Plain holder for one lookup: recorded versions and the signature built for the same
	 * instance.
	 */
	static class DatabaseMigrationInformation
	{

		Set<Long> m_migrationVersions;
		SchemaSignature m_signature;

		DatabaseMigrationInformation(Set<Long> migrationVersions, SchemaSignature signature)
		{
			m_migrationVersions = migrationVersions;
			m_signature = signature;
		}
	}

}

/*
 * Runs the PostgreSQL command-line tools psql, pg_dump and createdb as child processes to dump,
 * load, rename, drop and query schemas and databases. Every public operation builds an argument
 * list and hands it with a password to runProcess. runProcess passes credentials and optional SSL
 * settings through environment variables and applies the shared timeouts. It turns a nonzero exit
 * or an IOException into an unchecked exception. copySchema chains these calls: dump without data,
 * load into a fresh temporary database, rename there, dump again, drop the temporary database,
 * load into the target, then copy schema grants. Statements that generate further SQL write it to
 * a file, which a second psql run then executes.
 */
package com.elverel.domain.export;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.sun.jna.Platform;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.DateUtils;
import com.elverel.utils.ProcessRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresUtils {
	protected Logger m_logger = LoggerFactory.getLogger(PostgresUtils.class);
	/**
	 * dropTemporaryDB connects to this database, because PostgreSQL cannot drop the database a
	 * session is connected to.
	 */
	private static final String MANAGEMENT_DB = "postgres";
	/**
	 * These limits are held in AtomicLongs so setTimeoutInMs can change the overall limit while
	 * other threads are running commands. Each runProcess call reads both values once, when it
	 * starts.
	 */
	private final AtomicLong m_timeoutInMs;
	/**
	 * Passed to ProcessRunner as its second limit. It is fixed at construction, with no setter.
	 */
	private final AtomicLong m_outputTimeoutInMs;
	private final File m_psql;
	private final File m_pgdump;
	private final ProcessRunner m_processRunner;
	private final File m_createdb;
	/**
	 * When a certificate is configured, runProcess exports it as PGSSLROOTCERT and m_sslmode as
	 * PGSSLMODE. With no certificate, neither variable is set, so m_sslmode has no effect.
	 */
	private final File m_certificate;
	private final String m_sslmode;

	/**
	 * Connection details for one server. m_user and m_password run most commands, and
	 * m_tempDbOwner owns and drops temporary databases. A non-null m_tempSchemaPrivilegedUser
	 * makes loadSingleSchemaDump pre-create the target schema and grant that role all privileges
	 * on it.
	 */
	public static class DBInfo {
		private final String m_host;
		private final Integer m_port;
		private final String m_user;
		private final String m_password;
		private final String m_tempDbOwner;
		private final String m_tempDbOwnerPassword;
		private final String m_tempSchemaPrivilegedUser;

		public DBInfo(final String host, final Integer port, final String user, final String password, final String tempDbOwner, final String tempDbOwnerPassword, final String tempSchemaPrivilegedUser) {
			m_host = host;
			m_port = port;
			m_user = user;
			m_password = password;
			m_tempDbOwner = tempDbOwner;
			m_tempDbOwnerPassword = tempDbOwnerPassword;
			m_tempSchemaPrivilegedUser = tempSchemaPrivilegedUser;
		}

		public DBInfo(Config config) {
			m_host = config.m_dbHost;
			m_port = config.m_dbPort;
			m_user = config.m_dbUser;
			m_password = config.m_dbPassword;
			m_tempDbOwner = config.m_tempDbOwner;
			m_tempDbOwnerPassword = config.m_tempDbOwnerPassword;
			m_tempSchemaPrivilegedUser = config.m_tempSchemaPrivilegedUser;
		}
	}

	/**
	 * Each instance owns its own ProcessRunner. Both timeouts start from the arguments, and only
	 * the overall one can be changed later.
	 */
	public PostgresUtils(long timeoutInMs, long outputTimeoutInMs, Config config) {
		m_psql = config.m_psql;
		m_pgdump = config.m_pgdump;
		m_createdb = config.m_createdb;
		m_processRunner = new ProcessRunner();
		m_timeoutInMs = new AtomicLong(timeoutInMs);
		m_outputTimeoutInMs = new AtomicLong(outputTimeoutInMs);
		m_certificate = config.m_certificate;
		m_sslmode = config.m_sslmode;
	}

	/**
	 * Only commands started after this call see the new value; a command already running keeps the
	 * limit it read at start.
	 */
	public void setTimeoutInMs(long timeout) {
		m_timeoutInMs.set(timeout);
	}

	// Copies a schema's structure by loading it into a temporary DB, renaming it there,
	// dumping the renamed schema and loading that dump into the target DB, then copying permissions.
	public void copySchema(String sourceSchema, String destinationSchema, String dbName, DBInfo dbInfo, File tempDirectory)
			throws InterruptedException {
		String timeStamp = DateUtils.getTimestamp(new Date());

		// Both dump files share one timestamp, for example src<ts>.dump and dest<ts>.dump, so they
		// can be told apart inside tempDirectory.
		File srcSchemaDump = new File(tempDirectory, String.format("src%s.dump", timeStamp));
		File destSchemaDump = new File(tempDirectory, String.format("dest%s.dump", timeStamp));
		try {
			dumpSchemaNoData(sourceSchema, dbName, dbInfo, srcSchemaDump);
			// Loading into a separate database lets the schema be renamed there without touching
			// sourceSchema in dbName.
			String tempDb = loadSingleSchemaDumpIntoTempDB(srcSchemaDump, dbInfo, sourceSchema);

			renameSchema(sourceSchema, destinationSchema, dbInfo, tempDb);
			// This second dump carries the new schema name, so loading it into dbName creates
			// destinationSchema objects next to the untouched source schema.
			dumpSchemaNoData(destinationSchema, tempDb, dbInfo, destSchemaDump);

			// Dropped before the target load. If an earlier step throws, the temporary DB stays in
			// place; both dump files are deleted either way.
			dropTemporaryDB(dbInfo, tempDb);

			loadSingleSchemaDump(destSchemaDump, dbInfo, dbName, destinationSchema);
		} finally {
			srcSchemaDump.delete();
			destSchemaDump.delete();
		}

		// This step sits outside the try and runs only after the structure load succeeded. It
		// reads the grants of sourceSchema in dbName and applies them to the new
		// destinationSchema.
		copyPermissions(sourceSchema, destinationSchema, dbName, dbInfo, tempDirectory);
	}

	/**
	 * Runs in dbName as the regular user. Both names are double-quoted, so mixed-case names keep
	 * their case.
	 */
	public void renameSchema(String currentName, String newName, DBInfo dbInfo, String dbName) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_psql.getAbsolutePath(),
				"-d",
				dbName,
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-c",
				String.format("alter schema \"%s\" rename to \"%s\"", currentName, newName));
	}

	/**
	 * Connects as m_tempDbOwner, the role that loadSingleSchemaDumpIntoTempDB passes to createdb
	 * with -O, using that role's own password.
	 */
	public void dropTemporaryDB(DBInfo dbInfo, String dbName) throws InterruptedException {
		runProcess(dbInfo.m_tempDbOwnerPassword,
				m_psql.getAbsolutePath(),
				"-d",
				MANAGEMENT_DB,
				"-U",
				dbInfo.m_tempDbOwner,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-c",
				String.format("drop database \"%s\"", dbName));
	}

	/**
	 * CASCADE also removes every object inside the schema and any objects that depend on them.
	 */
	public void dropSchema(DBInfo dbInfo, String dbName, String schemaName) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_psql.getAbsolutePath(),
				"-d",
				dbName,
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-c",
				String.format("drop schema \"%s\" cascade", schemaName));
	}

	/**
	 * --schema-only writes only definitions, and --no-tablespaces leaves out tablespace clauses.
	 * The output is a plain SQL script, which loadSingleSchemaDump runs with psql -f.
	 */
	public void dumpSchemaNoData(String schema, String dbName, DBInfo dbInfo, File file) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_pgdump.getAbsolutePath(),
				"-f",
				file.getAbsolutePath(),
				"-n",
				schema,
				"--schema-only",
				"--no-tablespaces",
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				dbName);
	}

	/**
	 * Same as dumpSchemaNoData, but the dump includes table data as well as definitions.
	 */
	public void dumpSchema(String schema, String databaseName, DBInfo dbInfo, File outputFile) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_pgdump.getAbsolutePath(),
				"-f",
				outputFile.getAbsolutePath(),
				"-n",
				schema,
				"--no-tablespaces",
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				databaseName);
	}

	/**
	 * Creates a timestamp-named database owned by m_tempDbOwner and loads the dump into it. It
	 * then recreates the uuid-ossp extension inside schemaName. The returned name must later be
	 * passed to dropTemporaryDB; nothing here removes the database on failure.
	 */
	public String loadSingleSchemaDumpIntoTempDB(File sqlDump, DBInfo dbInfo, String schemaName) throws InterruptedException {
		String timeStamp = DateUtils.getTimestamp(new Date());

		String tempDb = String.format("tempdb%s", timeStamp);
		runProcess(dbInfo.m_password,
				m_createdb.getAbsolutePath(),
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-O",
				dbInfo.m_tempDbOwner,
				tempDb);
		// extensionName will be quoted literally when used in SQL statements
		String extensionName = Platform.isWindows() ? "\\\"uuid-ossp\\\"" : "\"uuid-ossp\"";
		// Any uuid_generate functions that came from the dump are dropped first. The extension is
		// then recreated in schemaName, which installs those functions there again.
		String[] queriesOnTempDB = { String.format("DROP FUNCTION IF EXISTS %s.uuid_generate_v4();", schemaName),
				String.format("DROP FUNCTION IF EXISTS %s.uuid_generate_v1mc();", schemaName),
				String.format("DROP EXTENSION IF EXISTS %s", extensionName),
				String.format("CREATE EXTENSION %s SCHEMA %s", extensionName, schemaName) };

		// The dump must be loaded before the extension statements, because they refer to
		// schemaName, which only exists once the dump or createSchemaAndGrantPrivileges has
		// created it.
		loadSingleSchemaDump(sqlDump, dbInfo, tempDb, schemaName);

		// The statements run one at a time in array order, and the first failing one stops the
		// loop with an exception.
		for (String query : queriesOnTempDB) {
			File queryOutput = null;
			try {
				m_logger.debug("Running query on temp database: {}", query);
				// Each statement gets its own output file, which finally deletes whether the query
				// succeeds or not. An IOException while creating the file becomes an unchecked
				// exception.
				queryOutput = File.createTempFile("queryOnTempDatabase", ".txt");
				runQuery(dbInfo, tempDb, query, queryOutput);
			} catch (IOException e) {
				throw new TableauRuntimeException(
						new ServerStatusInfo(new TableauErrorCode(1031690175), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
			} finally {
				if (queryOutput != null) {
					queryOutput.delete();
				}
			}

		}

		return tempDb;
	}

	/**
	 * IF NOT EXISTS lets this run even when the schema already exists. Both statements write to
	 * one temp file, which is only removed when the JVM exits.
	 */
	private void createSchemaAndGrantPrivileges(DBInfo dbInfo, String dbName, String schemaName) throws InterruptedException {
		String createSchemaSQL = String.format("CREATE SCHEMA IF NOT EXISTS \"%s\"", schemaName);
		String grantPrivsSQL = String.format("GRANT ALL ON SCHEMA \"%s\" TO \"%s\"", schemaName, dbInfo.m_tempSchemaPrivilegedUser);

		try {
			File tmpFile = File.createTempFile("createSchemaAndGrantPrivileges", ".txt");
			tmpFile.deleteOnExit();

			runQuery(dbInfo, dbName, createSchemaSQL, tmpFile);
			runQuery(dbInfo, dbName, grantPrivsSQL, tmpFile);
		} catch (IOException e) {
			throw new TableauRuntimeException(
					new ServerStatusInfo(new TableauErrorCode(1246790201), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		}
	}

	/**
	 * Works in two psql passes: the first writes one SETVAL statement per column-owned sequence to
	 * a file, and the second executes that file. Example: a sequence on column id of s.t whose
	 * largest id is 42 gets SETVAL to 42, so the next value is 43. An empty table gets COALESCE to
	 * 1.
	 */
	public void fixSequences(File tempDirectory, String dbName, DBInfo dbInfo) throws InterruptedException {
		// Generates one SETVAL statement per sequence, setting it to the max value of the column that owns it.
		String generateSequenceFixSql = "SELECT 'SELECT SETVAL(' || " +
				"quote_literal(quote_ident(PGT.schemaname) || '.' || quote_ident(S.relname)) || " +
				"', COALESCE(MAX(' ||quote_ident(C.attname)|| '), 1) ) FROM ' || " +
				"quote_ident(PGT.schemaname)|| '.'||quote_ident(T.relname)|| ';' " +
				"FROM pg_class AS S, " +
				"pg_depend AS D, " +
				"pg_class AS T, " +
				"pg_attribute AS C, " +
				"pg_tables AS PGT " +
				"WHERE S.relkind = 'S' " +
				"AND S.oid = D.objid " +
				"AND D.refobjid = T.oid " +
				"AND D.refobjid = C.attrelid " +
				"AND D.refobjsubid = C.attnum " +
				"AND T.relname = PGT.tablename " +
				"ORDER BY S.relname;";

		// A fixed name inside tempDirectory, removed in finally even when a pass fails.
		File outputFile = new File(tempDirectory, "generateSequenceFixSql");
		try {
			m_logger.info("Fixing sequences on db {} to match data tables using SQL {}", dbName, generateSequenceFixSql);
			// -A, -t and -q make psql print only bare row values, with no alignment, headers or
			// footers. This leaves the file a runnable script with one statement per line.
			runProcess(dbInfo.m_password,
					m_psql.getAbsolutePath(),
					"-d",
					dbName,
					"-o",
					outputFile.getAbsolutePath(),
					"-U",
					dbInfo.m_user,
					"-h",
					dbInfo.m_host,
					"-p",
					dbInfo.m_port.toString(),
					"-A",
					"-t",
					"-q",
					"-c",
					generateSequenceFixSql);

			m_logger.info("Fixing sequences on db {} to match data tables, queries to run dumped to file {}", dbName, outputFile.getAbsolutePath());
			runProcess(dbInfo.m_password, m_psql.getAbsolutePath(), "-d", dbName, "-U", dbInfo.m_user, "-h", dbInfo.m_host, "-p", dbInfo.m_port.toString(), "-f", outputFile.getAbsolutePath());
		} finally {
			outputFile.delete();
		}
		m_logger.info("Sequences updated to match data in tables on db {}", dbName);
	}

	/**
	 * When a privileged user is set, the schema is created and granted before the dump runs. The
	 * dump's objects then land in a schema that this user can already use.
	 */
	public void loadSingleSchemaDump(File file, DBInfo dbInfo, String dbName, String schemaName) throws InterruptedException {
		if (dbInfo.m_tempSchemaPrivilegedUser != null) {
			createSchemaAndGrantPrivileges(dbInfo, dbName, schemaName);
		}

		runProcess(dbInfo.m_password,
				m_psql.getAbsolutePath(),
				"-d",
				dbName,
				"-f",
				file.getAbsolutePath(),
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString());
	}

	/**
	 * Output goes to outputFile as unaligned, tuples-only rows with tab-separated columns, so each
	 * line is one result row and holds no header.
	 */
	public void runQuery(DBInfo dbInfo, String dbName, String sql, File outputFile) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_psql.getAbsolutePath(),
				"-d",
				dbName,
				"-o",
				outputFile.getAbsolutePath(),
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-F",
				"\t",
				"-A",
				"-t",
				"-c",
				sql);
	}

	/**
	 * Unlike runQuery, the column header line is kept because -t is absent. Only the row-count
	 * footer is switched off by --pset=footer, so the first line of outputFile holds column names.
	 */
	public void runQueryFromFile(DBInfo dbInfo, String dbName, File outputFile, File queryFile) throws InterruptedException {
		runProcess(dbInfo.m_password,
				m_psql.getAbsolutePath(),
				"-d",
				dbName,
				"-o",
				outputFile.getAbsolutePath(),
				"-f",
				queryFile.getAbsolutePath(),
				"-U",
				dbInfo.m_user,
				"-h",
				dbInfo.m_host,
				"-p",
				dbInfo.m_port.toString(),
				"-F",
				"\t",
				"-A",
				"-q",
				"--pset=footer");
	}

	/**
	 * Reads the ACL of sourceSchema from pg_namespace, splits it with aclexplode, and maps each
	 * grantee oid to a quoted role name, with oid 0 mapped to PUBLIC. It then groups privileges
	 * per role, producing for example GRANT USAGE, CREATE ON SCHEMA "dest" TO reader; once per
	 * role.
	 */
	private void copyPermissions(String sourceSchema, String destinationSchema, String dbName, DBInfo dbInfo, File tempDirectory) throws InterruptedException {
		// Generates GRANT statements that give each role the same privileges on the destination schema as on the source schema.
		String generateCopyPermissionsSql =
				"SELECT format('GRANT %s ON SCHEMA %I TO %s;', ARRAY_TO_STRING(ARRAY_AGG((acls.aclparts).privilege_type), ', '), "
						+ String.format("'%s', ", destinationSchema)
						+ "roles.rolname)\n" +
						"FROM (\n" +
						"\tSELECT nspname, nspowner, acl, aclexplode(ARRAY[acls.acl]) AS aclparts\n" +
						"\tFROM (\n" +
						"\t\tSELECT nspname, nspowner, UNNEST(nspacl) AS acl\n" +
						"\t\tFROM pg_catalog.pg_namespace\n" +
						String.format("\t\tWHERE nspname = '%s'\n", sourceSchema) +
						"\t) acls) acls" +
						"\tJOIN (" +
						"\t\tSELECT \"oid\", format('%I', rolname) AS rolname\n" +
						"\t\tFROM pg_catalog.pg_roles\n" +
						"\t\tUNION ALL\n" +
						"\t\tSELECT 0, 'PUBLIC'\n" +
						"\t) roles ON roles.\"oid\" = (acls.aclparts).grantee\n" +
						"GROUP BY nspname, roles.rolname";

		File outputFile = new File(tempDirectory, "generateCopyPermissionsSql");
		try {
			m_logger.info("Generating script to copy permissions on schema {} to match {} using SQL {}", destinationSchema, sourceSchema, generateCopyPermissionsSql);
			runProcess(dbInfo.m_password,
					m_psql.getAbsolutePath(),
					"-d",
					dbName,
					"-o",
					outputFile.getAbsolutePath(),
					"-U",
					dbInfo.m_user,
					"-h",
					dbInfo.m_host,
					"-p",
					dbInfo.m_port.toString(),
					"-A",
					"-t",
					"-q",
					"-c",
					generateCopyPermissionsSql);

			m_logger.info("Copying permissions on schema {} to match {}, using queries to run dumped to file {}", destinationSchema, sourceSchema, outputFile.getAbsolutePath());
			// Applies the generated GRANT statements to the same database. An empty file, as when
			// the source schema has no ACL entries, grants nothing.
			runProcess(dbInfo.m_password, m_psql.getAbsolutePath(), "-d", dbName, "-U", dbInfo.m_user, "-h", dbInfo.m_host, "-p", dbInfo.m_port.toString(), "-f", outputFile.getAbsolutePath());
		} finally {
			outputFile.delete();
		}
		m_logger.info("Permissions on schema {} updated to match schema {}", destinationSchema, sourceSchema);
	}

	/**
	 * Every command runs through here. The password goes in PGPASSWORD, so psql and pg_dump never
	 * prompt. Command output is logged only at debug level, and the elapsed time is measured
	 * around the call.
	 */
	private void runProcess(String password, String... args) throws InterruptedException {
		ProcessRunner.Result result;
		try {
			Map<String, String> env = new HashMap<String, String>();
			env.put("PGPASSWORD", password);
			if (m_certificate != null) {
				env.put("PGSSLMODE", m_sslmode);
				env.put("PGSSLROOTCERT", m_certificate.getAbsolutePath());
			}

			m_logger.debug("About to run process [{}].", Arrays.toString(args));
			StopWatch sw = new StopWatch();
			sw.start();
			result = m_processRunner.runProcess(Lists.newArrayList(args), m_timeoutInMs.get(), m_outputTimeoutInMs.get(), env);
			if (m_logger.isDebugEnabled()) {
				m_logger.debug(result.output);
			}
			sw.stop();
			m_logger.debug("Process completed in [{}] milliseconds.", sw.getTime());

		} catch (IOException e) {
			// Wraps the IOException together with the full command line. The password is not in
			// args, so it never appears in the message.
			throw new TableauRuntimeException(
					String.format("the command '%s' resulted in an IOException %s", Joiner.on(" ").join(args), e.getMessage()),
					new ServerStatusInfo(new TableauErrorCode(-1737806773), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
					e);
		}

		// Any nonzero exit counts as failure. The runner logs the result, and the exception names
		// the command and its exit code.
		if (result.exitValue != 0) {
			m_processRunner.logWarning(result);
			throw new TableauRuntimeException(
					String.format("the command '%s' failed with exit code %d", Joiner.on(" ").join(result.args), result.exitValue),
					new ServerStatusInfo(new TableauErrorCode(1812630268), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
	}
}

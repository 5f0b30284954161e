/*
 * Runs native PostgreSQL statements that move a site's data between schemas during import or copy.
 * It remaps ids, copies and rewrites rows, and toggles triggers and casts. It also builds,
 * validates and applies entity mapping files, and resets extract encryption and materialized view
 * state. Most methods run through the inherited m_entityManager, so they share its session,
 * transaction and current search_path. The mapping-file methods instead open their own JDBC
 * connection from the workgroup data source and stream data with the PostgreSQL CopyManager.
 * Schema, table and column names are mostly passed through SQLIdentifierValidator before being put
 * into SQL text, while data values are bound as query parameters.
 */
package com.elverel.domain.export;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.export.entity.ExportableRepositoryIdColumn;
import com.elverel.domain.export.entity.ExportableType;
import com.elverel.domain.export.util.SQLIdentifierValidator;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.materializedviews.SiteMaterializedViewsMode;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Repository;

@Repository
public class ExportableTypeDaoJpa extends BaseDaoJpa<ExportableType> implements IExportableTypeDao {

	private final Logger m_logger = LoggerFactory.getLogger(ExportableTypeDaoJpa.class);

	/**
	 * Column that updateIndexColumn refreshes; tables without a column of exactly this name are
	 * left alone.
	 */
	private final static String SOLR_INDEX_COLUMN = "updated_at";

	/**
	 * Source of the raw JDBC connections used by the COPY-based methods, which need a connection
	 * that can be unwrapped to the PostgreSQL driver's BaseConnection.
	 */
	private final DataSource m_workgroupDataSource;
	/**
	 * Supplies the "jdbc.username" setting, which getCustomTypes and toggleTriggers use to limit
	 * their work to objects owned by that database role.
	 */
	private final IAppConfig m_app;

	@Autowired
	public ExportableTypeDaoJpa(@Qualifier("workgroupDataSource")DataSource workgroupDataSource, IAppConfig app) {
		super(ExportableType.class);
		m_workgroupDataSource = workgroupDataSource;
		m_app = app;
	}

	@Override
	public void disableTrigger(String schema, String tableName, String triggerName) {
		// The ALTER is wrapped by getPrivilegedQueryString so it runs inside a DO block under the
		// RAILS role rather than the session's own role.
		String sql = getPrivilegedQueryString(String.format("ALTER TABLE %s.%s DISABLE TRIGGER %s",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(tableName),
				SQLIdentifierValidator.validateAndQuote(triggerName))); 
		m_entityManager.createNativeQuery(sql).executeUpdate();
	}

	@Override
	public ExportableType findByName(ExportableType.ExportableTypeName name) {
		// Positional JPQL parameter matched against the stored nameString, using the enum's
		// getName text rather than its Java constant name.
		return queryForSingleResult(
                "SELECT t FROM ExportableType t WHERE t.nameString = ?1", name.getName());
	}

	@Override
	public Set<Pair<Integer, Long>> getRecordAndRepositoryIds(String schema, ExportableRepositoryIdColumn repositoryIdColumn) {
		String tableName = repositoryIdColumn.getExportableTable().getName();
		String pkColumnName = repositoryIdColumn.getExportableTable().getPrimaryKeyColumnName();
    	String repoColName = repositoryIdColumn.getName();
		// The aliases "pk" and "repo_id" must match the columns declared by the
		// "PKAndRepoIdsResultSetMapping" result set mapping; rows whose repository id column is
		// null are filtered out in SQL, so the conversion below never sees a null.
		Query query = m_entityManager.createNativeQuery(
				String.format(
						"select %s as %s, %s as %s from %s.%s where %s is not null",
						SQLIdentifierValidator.validateAndQuote(pkColumnName),
						"pk",
						SQLIdentifierValidator.validateAndQuote(repoColName),
						"repo_id",
						SQLIdentifierValidator.validateAndQuote(schema),
						SQLIdentifierValidator.validateAndQuote(tableName),
						SQLIdentifierValidator.validateAndQuote(repoColName)),
				"PKAndRepoIdsResultSetMapping");
		List<Object> resultList = query.getResultList();
		Set<Pair<Integer, Long>> pairs = Sets.newHashSet();
		for (Object row : resultList) {
			Object[] vals = (Object[]) row;
			// The casts assume the mapping returns the primary key as Integer and the repository
			// id as BigInteger; any other column types would throw ClassCastException here.
			Integer recordId = (Integer) vals[0];
			BigInteger repoIdBigInt = (BigInteger) vals[1];
			// longValue keeps only the low 64 bits, so a repository id beyond the long range would
			// wrap silently.
			Long repoId = repoIdBigInt.longValue();
			// Collecting into a set means duplicate (record id, repository id) rows collapse into
			// one pair.
			pairs.add(Pair.getPair(recordId, repoId));
		}
		return pairs;
	}

	@Override
	public void multiplyIdsByNegativeOne(String schema, String tableName, String columnName) {
		// No WHERE clause, so every row's value is negated, e.g. 5 becomes -5 and -5 becomes 5;
		// running it twice restores the original values.
		String sql = String.format(
				"UPDATE %s.%s SET %s = (-1 * %s)",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(tableName),
				SQLIdentifierValidator.validateAndQuote(columnName),
				SQLIdentifierValidator.validateAndQuote(columnName));
		m_entityManager.createNativeQuery(sql).executeUpdate();
	}

	/**
	 * Negates the column only on rows whose discriminator column, read as text, equals the given value.
	 * Without a discriminator column the whole column is negated.
	 */
	@Override
	public void multiplyIdsByNegativeOne(String schema, String tableName, String columnName, 
			String discriminatorColumnName, String discriminatorColumnValue) {
		// A null, empty or whitespace-only discriminator name falls back to negating the whole
		// column.
		if (StringUtils.isBlank(discriminatorColumnName)) {
			multiplyIdsByNegativeOne(schema, tableName, columnName);
		} else {
			// Casting the discriminator to text lets one string parameter match a column of any
			// type, e.g. an integer column holding 3 matches the value "3".
			String sql = String.format(
					"UPDATE %s.%s SET %s = (-1 * %s) WHERE CAST(%s AS TEXT) = ?1",
					SQLIdentifierValidator.validateAndQuote(schema),
					SQLIdentifierValidator.validateAndQuote(tableName),
					SQLIdentifierValidator.validateAndQuote(columnName),
					SQLIdentifierValidator.validateAndQuote(columnName),
					SQLIdentifierValidator.validateAndQuote(discriminatorColumnName));
			Query query = m_entityManager.createNativeQuery(sql);
			query.setParameter(1, discriminatorColumnValue);
			query.executeUpdate();
		}
	}

	@Override
	public void updateId(String schema, String tableName, String columnName, long oldId, Long newId) {
		Query query;
		// Every row whose column equals oldId is changed, not just one; with newId null those rows
		// get the column set to NULL instead.
		if (newId != null) {
			String sql = String.format("UPDATE %s.%s SET %s = ?1 WHERE %s = ?2",
					SQLIdentifierValidator.validateAndQuote(schema),
					SQLIdentifierValidator.validateAndQuote(tableName),
					SQLIdentifierValidator.validateAndQuote(columnName),
					SQLIdentifierValidator.validateAndQuote(columnName));
			query = m_entityManager.createNativeQuery(sql);
			query.setParameter(1, newId);
			query.setParameter(2, oldId);
		} else {
			String sql = String.format("UPDATE %s.%s SET %s = null WHERE %s = ?1",
					SQLIdentifierValidator.validateAndQuote(schema),
					SQLIdentifierValidator.validateAndQuote(tableName),
					SQLIdentifierValidator.validateAndQuote(columnName),
					SQLIdentifierValidator.validateAndQuote(columnName));
			query = m_entityManager.createNativeQuery(sql);
			query.setParameter(1, oldId);
		}
		query.executeUpdate();
	}

	@Override
	public String createIdMappingTable(String productionSchema, String importSchema, String tableName, String columnName) {
		// The name is derived from the table, e.g. "projects" gives "projects_id_mappings_temp";
		// as a temp table it exists only in this database session, so later calls that read it
		// must run on the same session.
		String mappingTable = tableName + "_id_mappings_temp";
		List<String> sql = new ArrayList<String>();
		// Dropping first lets the method be called again in the same session without the create
		// failing on a leftover table.
		sql.add("drop table if exists " + SQLIdentifierValidator.validateAndQuote(mappingTable) + ";");
		// The unique constraints make the mapping one-to-one: duplicate ids in the import table
		// make the insert fail instead of producing an ambiguous mapping.
		sql.add(	"create temp table " + SQLIdentifierValidator.validateAndQuote(mappingTable) + " (\n" +
				"old_id bigint not null,\n" +
				"new_id bigint not null,\n" +
				"unique(old_id),\n" +
				"unique(new_id)\n" +
				");");
		// Each import row gets one new id from the production table's serial sequence for
		// columnName; the old id is always read from the import table's "id" column.
		// pg_get_serial_sequence takes the table as a text literal, hence the quoted name inside
		// single quotes, and the column as plain text, hence validate without quoting.
		sql.add(	"insert into " + SQLIdentifierValidator.validateAndQuote(mappingTable) + " (old_id, new_id)\n" +
				"(select id, nextval(pg_get_serial_sequence(" +
	    			"'" + 
	    			SQLIdentifierValidator.validateAndQuote(productionSchema) + 
	    			"." + 
	    			SQLIdentifierValidator.validateAndQuote(tableName) + 
	    			"', '" + 
	    			SQLIdentifierValidator.validate(columnName) +
	    			"')) from " + 
	    			SQLIdentifierValidator.validateAndQuote(importSchema) + 
	    			"." + 
	    			SQLIdentifierValidator.validateAndQuote(tableName) + 
	    			");");
		// The drop, create and insert must run in this order, each as its own statement.
		for (String s : sql) {
			m_entityManager.createNativeQuery(s).executeUpdate();
		}

		return mappingTable;
	}

	@Override
	public Map<BigInteger, BigInteger> getIdMapping(String mappingTable) {
		String s = "select old_id, new_id from " + SQLIdentifierValidator.validateAndQuote(mappingTable);
		List<Object[]> rows = (List<Object[]>) m_entityManager.createNativeQuery(s).getResultList();
		Map<BigInteger, BigInteger> result = new HashMap<BigInteger, BigInteger>();
		for (Object[] row : rows) {
			BigInteger oldId = (BigInteger) row[0];
			BigInteger newId = (BigInteger) row[1];
			// Keys are stored as absolute values, so an old id of -42 mapping to 1007 is returned
			// as 42 -> 1007; if both 42 and -42 appeared, the row read later would overwrite the
			// earlier entry.
			result.put(oldId.abs(), newId);
		}
		return result;
	}

	@Override
	public void updateIdsUsingIdMappingTable(String schema, String table, String idColumn, String mappingTable) {
		// A PostgreSQL UPDATE ... FROM join: each row whose id matches an old_id gets the paired
		// new_id, e.g. with mapping (7, 1007) a row holding 7 becomes 1007; rows without a match
		// are left unchanged.
		String sql = 	"update " + 
				SQLIdentifierValidator.validateAndQuote(schema) + 
				"." + 
				SQLIdentifierValidator.validateAndQuote(table) + 
				" t " +
				"set " + 
				SQLIdentifierValidator.validateAndQuote(idColumn) + 
				" = m.new_id " +
				"from " + 
				SQLIdentifierValidator.validateAndQuote(mappingTable) + 
				" m " +
				"where t." + 
				SQLIdentifierValidator.validateAndQuote(idColumn) + 
				" = m.old_id";
		m_entityManager.createNativeQuery(sql).executeUpdate();
	}

	@Override
	public void updateIdsUsingIdMappingTable(String schema, String table,
			String idColumn, String discriminatorColumnName,
			String discriminatorColumnValue, String mappingTable) {
		// The guard avoids building the long format string when debug logging is off.
		if (m_logger.isDebugEnabled()) {
			m_logger.debug(
					String.format(
							"updateIdsUsingIdMappingTable %s: [%s] %s: [%s] %s: [%s] %s: [%s] %s: [%s] %s: [%s]",
							"schema", schema,
							"table", table,
							"idColumn", idColumn,
							"discriminatorColumnName", discriminatorColumnName,
							"discriminatorColumnValue", discriminatorColumnValue,
							"mappingTable", mappingTable));
		}
		// A blank discriminator name means the whole table is remapped, the same fallback used by
		// multiplyIdsByNegativeOne.
		if (StringUtils.isBlank(discriminatorColumnName)) {
			updateIdsUsingIdMappingTable(schema, table, idColumn, mappingTable);
		} else {
			// Same join as the four-argument overload, further limited to rows whose
			// discriminator, read as text, equals the bound value.
			String sql = "UPDATE %s.%s t SET %s = m.new_id FROM %s m WHERE t.%s = m.old_id AND CAST(t.%s AS TEXT) = ?1";
			Query query = m_entityManager.createNativeQuery(String.format(sql,
									SQLIdentifierValidator.validateAndQuote(schema),
									SQLIdentifierValidator.validateAndQuote(table),
									SQLIdentifierValidator.validateAndQuote(idColumn),
									SQLIdentifierValidator.validateAndQuote(mappingTable),
									SQLIdentifierValidator.validateAndQuote(idColumn),
									SQLIdentifierValidator.validateAndQuote(discriminatorColumnName)));
			query.setParameter(1, discriminatorColumnValue);
			query.executeUpdate();
		}
	}

	@Override
	public void deferConstraintChecking() {
		// In PostgreSQL this postpones checks of constraints declared DEFERRABLE until the current
		// transaction commits; constraints not declared deferrable are still checked per
		// statement.
		m_entityManager.createNativeQuery("set constraints all deferred").executeUpdate();
	}

	@Override
	public void copyAllRows(String sourceSchema, String targetSchema,
			String tableName) {

		// first, gather columns to ensure targetTable and sourceTable have the same columns
		String targetColumns = getOrderedColumnNames(targetSchema, tableName);
		// Both lists are sorted by name and exclude generated columns, so the comparison ignores
		// physical column order and the insert never writes generated columns; a missing table
		// yields an empty string.
		String sourceColumns = getOrderedColumnNames(sourceSchema, tableName);

		if (!targetColumns.equals(sourceColumns)) {
			throw new TableauRuntimeException(
					String.format("columns for target table %s.%s and source table %s.%s do not match", targetSchema, tableName, sourceSchema, tableName),
					new ServerStatusInfo(new TableauErrorCode(-259772553),
							TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
		}
		// Since both column strings are equal, the same list is used for the insert target and the
		// select, so values line up by name rather than by position.
		String sql = "insert into " + 
				SQLIdentifierValidator.validateAndQuote(targetSchema) + 
				"." + 
				SQLIdentifierValidator.validateAndQuote(tableName) + 
				" (" + 
				targetColumns + 
				") (select " + 
				targetColumns + 
				" from " + 
				SQLIdentifierValidator.validateAndQuote(sourceSchema) + 
				"." + 
				SQLIdentifierValidator.validateAndQuote(tableName) +
				")";
		m_entityManager.createNativeQuery(sql).executeUpdate();
	}

	@Override
	public void dropAndReplaceRow(String schema, String tableName,
			String discriminatorColumn, String discriminatorValue) {

		// Statements are only created here and are run in order by the loop at the end;
		// temp_row_holder is a fixed-name temp table in the current session.
		List<Query> queries = new ArrayList<Query>();
		Query query;

		// drop temp table if it didn't get dropped last time
		queries.add(m_entityManager.createNativeQuery("drop table if exists temp_row_holder"));

		// store row temporarily
		query = m_entityManager.createNativeQuery(
				String.format("create temp table temp_row_holder as (select * from %s.%s where %s = ?1)",
						SQLIdentifierValidator.validateAndQuote(schema),
						SQLIdentifierValidator.validateAndQuote(tableName),
						SQLIdentifierValidator.validateAndQuote(discriminatorColumn)));
		query.setParameter(1, discriminatorValue);
		queries.add(query);
		// Pushes any pending entity changes to the database before the queued statements run.
		m_entityManager.flush();

		// delete the row that we just stored in temp table
		query = m_entityManager.createNativeQuery(
				String.format("delete from %s.%s where %s = ?1",
						SQLIdentifierValidator.validateAndQuote(schema),
						SQLIdentifierValidator.validateAndQuote(tableName),
						SQLIdentifierValidator.validateAndQuote(discriminatorColumn)));
		query.setParameter(1, discriminatorValue);
		queries.add(query);

		// re-add deleted row from temp table (since we're not messing with the primary key, we don't have to worry
		// about restoring a new primary key)
		queries.add(m_entityManager.createNativeQuery(
				String.format("insert into %s.%s (select * from temp_row_holder)",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(tableName))));

		// drop new temp table
		queries.add(m_entityManager.createNativeQuery("drop table temp_row_holder"));

		// Runs drop-if-exists, copy, delete, re-insert and final drop in that order; if one fails,
		// the remaining statements are not run.
		for (Query q : queries) {
			q.executeUpdate();
		}
	}

	private List<String> getOrderedColumnNamesList(String schemaName, String tableName) {
		// Reads only the given schema and table, excludes generated columns and sorts by name; an
		// unknown table returns an empty list.
		String sql = "select column_name from information_schema.columns where table_schema = ?1 and table_name = ?2 "
				+ "and is_generated = 'NEVER' order by column_name ASC";
			Query query = m_entityManager.createNativeQuery(sql);
			query.setParameter(1, schemaName);
			query.setParameter(2, tableName);
			List<String> columns = query.getResultList();

		return columns;
	}

	/**
	 * Grab the ordered column names of a table from the information_schema view.
	 */
	private String getOrderedColumnNames(String schemaName, String tableName) {
		List<String> columns = getOrderedColumnNamesList(schemaName, tableName);
		// skipNulls drops any null entries, and the names are joined unquoted, e.g. [id, name]
		// becomes "id, name".
		Joiner joiner = Joiner.on(", ").skipNulls();

		return joiner.join(columns);
	}

	@Override
	public void createEntityMappingFile(IImportMapper importMapper, Reader sourceData, Writer out, String targetSchema) {
		// Works on a plain JDBC connection from the workgroup data source rather than m_entityManager
		Connection connection = null;
		try
		{
			// Statements below run on this connection rather than through m_entityManager, and the
			// finally block closes it on every path.
			connection = m_workgroupDataSource.getConnection();

			// Start from a clean slate
			executeUpdate(String.format("drop table if exists %s cascade",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName())), connection);
			// The mapper supplies its own creation SQL, which is run as given.
			executeUpdate(importMapper.getMappingTableCreationSql(), connection);
			CopyManager copyManager = getCopyManager(connection);

			// Copy SOURCE data to the mapping table
			String sourceColumnsString = quotedAndCommaSeparated(importMapper.getMappingTableSourceColumns());
			String copyInSql = String.format("COPY %s (%s) FROM STDIN",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName()), sourceColumnsString);
			// The source data is read in COPY's default text format, filling only the mapper's
			// source columns.
			copyManager.copyIn(copyInSql, sourceData);

			// Call the SQL to create the mappings
			for (String sql : importMapper.getMappingSql(targetSchema)) {
				// The mapper's statements fill in the remaining mapping columns and run in the
				// order returned.
				executeUpdate(sql, connection);
			}

			// Grab the mappings as a CSV
			String outputColumnsString = quotedAndCommaSeparated(importMapper.getMappingTableColumns());
			String copyOutSql = String.format("COPY %s (%s) TO STDOUT WITH CSV HEADER",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName()), outputColumnsString);
			// The output is CSV with a header row, the same format validateEntityMappings and
			// applyEntityMappings read back.
			copyManager.copyOut(copyOutSql, out);

			// Drop no longer needed table
			executeUpdate(String.format("drop table %s cascade",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName())), connection);

		} catch (SQLException e) {
			// Errors from the COPY calls and the connection surface here; statement failures are
			// already wrapped by executeUpdate.
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1762247773),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} catch (IOException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-24831514),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} finally {
			JdbcUtils.closeConnection(connection);
		}
	}

	@Override
	public void createBuiltinEntityMappingFile(
			IImportBuiltInsTable builtIns,
			Writer out,
			String importSchema,
			String prodSchema) {
		Connection connection = null;
		try {
			connection = m_workgroupDataSource.getConnection();
			CopyManager copyManager = getCopyManager(connection);

			// The query text from builtIns is put inside COPY as is; its rows are written as CSV
			// without a header.
			String copyOutSql = String.format("COPY (%s) TO STDOUT WITH CSV",
					builtIns.getBuiltInQueryForMappingFile(importSchema, prodSchema));
			copyManager.copyOut(copyOutSql, out);

		} catch (SQLException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1206252087),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} catch (IOException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1017714632),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} finally {
			JdbcUtils.closeConnection(connection);
		}
	}

	@Override
	public boolean validateEntityMappings(IImportMapper importMapper, Reader sourceData, Reader mappingData, Writer errors, String targetSchema, String targetSiteUrlNamespace) {
		boolean success = false;
		Connection connection = null;
		try
		{
			// Same connection handling as createEntityMappingFile: its own JDBC connection, closed
			// in the finally block.
			connection = m_workgroupDataSource.getConnection();
			// Start from a clean slate
			createMappingTempTables(importMapper, connection);

			CopyManager copyManager = getCopyManager(connection);

			// Copy SOURCE data to the source table
			String sourceColumnsString = quotedAndCommaSeparated(importMapper.getSourceDataTableColumns());
			String sourceCopyInSql = String.format("COPY %s (%s) FROM STDIN",
					SQLIdentifierValidator.validateAndQuote(importMapper.getSourceDataTableName()), sourceColumnsString);

			// Source rows use COPY's default text format, while the mapping rows below are CSV
			// with a header, as written by createEntityMappingFile.
			copyManager.copyIn(sourceCopyInSql, sourceData);

			// Copy MAPPING data to the mapping table
			String mappingColumnsString = quotedAndCommaSeparated(importMapper.getMappingTableColumns());
			String mappingCopyInSql = String.format("COPY %s (%s) FROM STDIN WITH CSV HEADER",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName()), mappingColumnsString);

			copyManager.copyIn(mappingCopyInSql, mappingData);

			// Validate the mappings
			for (String sql : importMapper.getValidationSql(targetSchema, targetSiteUrlNamespace)) {
				// The validation statements are expected to write one row per problem into the
				// errors table, which is counted next.
				executeUpdate(sql, connection);
			}

			// Check the number of validation errors
			PreparedStatement errorCountStatement = connection.prepareStatement(
					String.format("select count(*) from %s",
							SQLIdentifierValidator.validateAndQuote(importMapper.getErrorsTableName())
					));
			ResultSet errorCountResult = null;
			int errorCount;
			// The inner finally closes the result set and statement even when the count query
			// fails.
			try {
				errorCountResult = errorCountStatement.executeQuery();
				// count(*) always returns exactly one row, so the result of next() is not checked.
				errorCountResult.next();
				errorCount = errorCountResult.getInt(1);
			} finally {
				JdbcUtils.closeResultSet(errorCountResult);
				JdbcUtils.closeStatement(errorCountStatement);
			}

			// Success means no error rows, e.g. a count of 0 returns true and a count of 3 returns
			// false; failures otherwise throw rather than return false.
			success = errorCount == 0;

			if (!success) {
				// Only on failure are the error rows streamed, in COPY's default text format, to
				// the errors writer.
				String copyOutSql = String.format("COPY %s TO STDOUT",
						SQLIdentifierValidator.validateAndQuote(importMapper.getErrorsTableName()));

				copyManager.copyOut(copyOutSql, errors);
			}

			// Drop no longer needed tables
			executeUpdate(String.format("drop table %s cascade",
					SQLIdentifierValidator.validateAndQuote(importMapper.getSourceDataTableName())), connection);
			executeUpdate(String.format("drop table %s cascade",
					SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName())), connection);
			executeUpdate(String.format("drop table %s cascade",
					SQLIdentifierValidator.validateAndQuote(importMapper.getErrorsTableName())), connection);

		} catch (SQLException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(564237757),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} catch (IOException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1715007475),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} finally {
			JdbcUtils.closeConnection(connection);
		}

		return success;
	}

	/**
	 * Drops all three tables before creating any, so leftovers from an aborted run cannot make a
	 * creation statement fail; CASCADE also removes objects that depend on them.
	 */
	private void createMappingTempTables(IImportMapper importMapper, Connection connection) {
		// Start from a clean slate
		executeUpdate(String.format("drop table if exists %s cascade",
				SQLIdentifierValidator.validateAndQuote(importMapper.getSourceDataTableName())), connection);
		executeUpdate(String.format("drop table if exists %s cascade",
				SQLIdentifierValidator.validateAndQuote(importMapper.getMappingTableName())), connection);
		executeUpdate(String.format("drop table if exists %s cascade",
				SQLIdentifierValidator.validateAndQuote(importMapper.getErrorsTableName())), connection);
		executeUpdate(importMapper.getSourceDataTableCreationSql(), connection);
		executeUpdate(importMapper.getMappingTableCreationSql(), connection);
		executeUpdate(importMapper.getErrorsTableCreationSql(), connection);
	}

	@Override
	public void applyEntityMappings(IImportMapper mapper, Reader mappings, String importSchema, String productionSchema) {
		Connection connection = null;
		try
		{
			connection = m_workgroupDataSource.getConnection();
			// All three working tables are created although only the mapping table is loaded here,
			// and none are dropped when the method ends.
			createMappingTempTables(mapper, connection);
			CopyManager copyManager = getCopyManager(connection);
			String mappingColumnsString = quotedAndCommaSeparated(mapper.getMappingTableColumns());
			String mappingCopyInSql = String.format("COPY %s (%s) FROM STDIN WITH CSV HEADER",
					SQLIdentifierValidator.validateAndQuote(mapper.getMappingTableName()), mappingColumnsString);

			copyManager.copyIn(mappingCopyInSql, mappings);

			// Apply the entity mappings
			List<String> mappingSql = mapper.getApplyMappingSql(importSchema, productionSchema);
			for (String sql : mappingSql) {
				executeUpdate(sql, connection);
			}
		} catch (SQLException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1186186328),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} catch (IOException e) {
			throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-2007046202),
					TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} finally {
			JdbcUtils.closeConnection(connection);
		}
	}

	/**
	 * Creates a {@link CopyManager} to operate against the specified connection
	 *
	 * @param connection database connection to operate on
	 * @return copy manager
	 * @throws SQLException if arises during its operations
	 */
	private CopyManager getCopyManager(Connection connection) throws SQLException {
		// Works only when the connection wraps the PostgreSQL driver's BaseConnection; any other
		// driver makes unwrap throw SQLException.
		BaseConnection pgsqlConnection = connection.unwrap(BaseConnection.class);
		CopyManager copyManager = new CopyManager(pgsqlConnection);
		return copyManager;
	}

	@Override
	public String changeSchemaSearchPath(String newSchemaSearchPath) {
		// flush before changing search_path
		m_entityManager.flush();
		// clear detaches cached entities so entities loaded under the old search path are not
		// reused for tables in the new one.
		m_entityManager.clear();
		// The previous value is returned so a caller can restore it later by passing it back to
		// this method.
		String old = (String)m_entityManager.createNativeQuery("show search_path").getSingleResult();
		// The new path is placed into SQL as given, so it can list several comma-separated
		// schemas.
		m_entityManager.createNativeQuery(String.format("set search_path to %s", newSchemaSearchPath)).executeUpdate();

		if (m_logger.isDebugEnabled()) {
			m_logger.debug(String.format("Changed schema from [%s] to [%s].", old, newSchemaSearchPath));
		}
		
		return old;
	}

	@Override
	public void fixSysAdminsUserTable(String siteUrlNamespace, SiteRole systemAdminSiteRole) {
		// Users of the site whose system user has admin_level 10 get the given site role,
		//   and their row/storage limits are cleared.

		Query query = m_entityManager.createNativeQuery(
				"UPDATE users" +
				" SET site_role_id = ?3," +
				"   row_limit = NULL," +
				"   storage_limit= NULL" +
				" WHERE" +
				"   system_user_id IN (SELECT id FROM system_users WHERE admin_level = ?1)" +
				"  AND site_id IN (SELECT id FROM sites WHERE lower(url_namespace) = lower(?2))");

		// The admin level is bound as a parameter rather than written into the SQL text.
		query.setParameter(1, 10);
		query.setParameter(2, siteUrlNamespace);
		query.setParameter(3, systemAdminSiteRole.getId());
		query.executeUpdate();
	}

	@Override
	public List<SystemUserId> getSystemUserIdsForImportedUsers(
			String siteUrlNamespace) {
		Query query = m_entityManager.createNativeQuery(
				"SELECT system_user_id FROM users WHERE site_id IN (SELECT id FROM sites WHERE lower(url_namespace) = lower(:urlNamespace))");
		query.setParameter("urlNamespace", siteUrlNamespace);
		return SystemUserId.unsafeFromInt(query.getResultList());
	}

	@Override
	public int updateSiteId(String siteUrlNamespace) {
		// The purpose of this update is to set the site id to the default site id sequence, it is not assigning
		// the site to the default site id, just simply getting the next one
		Query updateSiteIdQuery = m_entityManager.createNativeQuery(
				"UPDATE sites " +
						" SET id = (SELECT nextval('sites_id_seq')) " +
						" WHERE lower(url_namespace) = lower(:urlNamespace)");

		updateSiteIdQuery.setParameter("urlNamespace", siteUrlNamespace);

		int numUpdated = updateSiteIdQuery.executeUpdate();

		// Only look up the new id if a site was updated
		if (numUpdated != 0) {

			// This JPQL query is sent to the database, so it sees the id just set by the native
			// update; if several sites matched, getSingleResult throws NonUniqueResultException.
			Query getSiteIdQuery = m_entityManager.createQuery(
					"SELECT t.id FROM Site t WHERE lower(t.urlNamespace) = lower(:urlNamespace)");

			getSiteIdQuery.setParameter("urlNamespace", siteUrlNamespace);

			Object siteId = getSiteIdQuery.getSingleResult();

			if (siteId == null) {
				return -1;
			}
			return (Integer) siteId;
		}
		return -1;
	}

	/**
	 * Runs one statement on the given connection and returns its update count; any SQLException is
	 * rethrown as a runtime exception that includes the SQL text, and the statement is always
	 * closed.
	 */
	private int executeUpdate(String sql, Connection connection) {
		PreparedStatement statement = null;
		try {
			if(m_logger.isDebugEnabled()) {
				m_logger.debug(String.format("Executing statement: %s", sql));
			}

			statement = connection.prepareStatement(sql);
			return statement.executeUpdate();
		} catch(SQLException e) {
			throw new TableauRuntimeException(String.format("caught SQLException for: %s", sql),
					new ServerStatusInfo(new TableauErrorCode(1533828572),
							TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
		} finally {
			JdbcUtils.closeStatement(statement);
		}
	}

	/**
	 * Each name is validated and quoted, then joined with ", ", e.g. [a, b] gives quoted a, a
	 * comma, then quoted b; an empty list gives an empty string.
	 */
	private String quotedAndCommaSeparated(List<String> vals) {
		List<String> quotedVals = new ArrayList<String>();
		for (String c : vals) {
			quotedVals.add(SQLIdentifierValidator.validateAndQuote(c));
		}
		String output = Joiner.on(", ").join(quotedVals);
		return output;
	}

	/***
	 * Casting a UDT (user defined type) will allow a particular data type to be cast automatically as another (similar to how int can be cast as bigint implicitly)
	 */
	@Override
	public void castCustomTypes(String sourceSchema, String targetSchema) {
		List<String> customTypes = getCustomTypes(sourceSchema);
		m_entityManager.createNativeQuery("SET LOCAL ROLE rails");
		for(String customType : customTypes) {
			// For each custom type found in the source schema, creates an implicit cast from the
			// unqualified type name, resolved through search_path, to the same-named type in the
			// target schema. WITH INOUT converts through the types' text output and input
			// functions.
			String queryString = getPrivilegedQueryString(String.format("CREATE CAST (%s AS %s.%s) WITH INOUT AS IMPLICIT", SQLIdentifierValidator.validateAndQuote(customType),
					SQLIdentifierValidator.validateAndQuote(targetSchema),
					SQLIdentifierValidator.validateAndQuote(customType)));
			Query query = m_entityManager.createNativeQuery(queryString);
			query.executeUpdate();
		}
	}

	@Override
	public void uncastCustomTypes(String sourceSchema, String targetSchema) {
		List<String> customTypes = getCustomTypes(sourceSchema);
		m_entityManager.createNativeQuery("SET LOCAL ROLE rails");
		for(String customType : customTypes) {
			// Drops the casts that castCustomTypes created; if the type list no longer matches,
			// DROP CAST fails for a cast that does not exist.
			String queryString = getPrivilegedQueryString(String.format("DROP CAST (%s AS %s.%s)", SQLIdentifierValidator.validateAndQuote(customType),
					SQLIdentifierValidator.validateAndQuote(targetSchema),
					SQLIdentifierValidator.validateAndQuote(customType)));
			Query query = m_entityManager.createNativeQuery(queryString);
			query.executeUpdate();
		}
	}

	@Override
	public List<String> getCustomTypes(String sourceSchema) {
		// Types in the given schema owned by the configured database user, skipping the pg_ ones
		String queryString = "SELECT typname FROM pg_type JOIN pg_namespace ON pg_namespace.oid = pg_type.typnamespace " +
		"JOIN pg_roles ON pg_roles.oid = pg_type.typowner WHERE pg_namespace.nspname = ?1 AND pg_roles.rolname = ?2 " +
		"AND pg_type.typname NOT LIKE 'pg_%' AND pg_type.typname NOT LIKE '_pg_%'";
		// Types are matched by owner role name and by schema name; the second parameter is the
		// configured database user.
		Query query = m_entityManager.createNativeQuery(queryString);
		query.setParameter(1, sourceSchema);
		query.setParameter(2, m_app.getString("jdbc.username"));
		
		return query.getResultList();
	}
	
	@Override
	public void updateIndexColumn(String schemaName, String tableName) {
		// The column check is an exact, case-sensitive match on the names read from
		// information_schema.
		List<String> columns = getOrderedColumnNamesList(schemaName, tableName);

		if (columns.contains(SOLR_INDEX_COLUMN)) {
			// Sets every row of the table to the current time in GMT, run under the RAILS role
			// through a DO block.
			String queryString = getPrivilegedQueryString(
				String.format("UPDATE %s.%s SET %s = now() at TIME ZONE 'GMT'",
				SQLIdentifierValidator.validateAndQuote(schemaName),
				SQLIdentifierValidator.validateAndQuote(tableName),
				SQLIdentifierValidator.validateAndQuote(SOLR_INDEX_COLUMN)));
			Query query = m_entityManager.createNativeQuery(queryString);
			query.executeUpdate();
		}
	}
		
	/***
	 * Wraps the query in a plpgsql block that runs it under the RAILS role
	 */		
	private String getPrivilegedQueryString(String query) {		
		// The query is placed inside dollar quoting, so it must not itself contain "$$".
		String queryString = String.format("DO $$ " + 
				"  BEGIN " +
				"      SET LOCAL ROLE RAILS; " +
                "      %s; END $$ LANGUAGE plpgsql;", query);
		return queryString;
	}
	
	/***
	 * Disables the triggers for the specified schema
	 * @param schema - the schema to disable the triggers for
	 */
	@Override
	public void disableTriggers(String schema) {
		m_logger.info("Disabling triggers for tables on " + schema + " schema.");
		toggleTriggers(schema, false);
	}
	
	@Override
	public void enableTriggers(String schema) {
		m_logger.info("Enabling triggers for tables on " + schema + " schema.");
		toggleTriggers(schema, true);	
	}
	
	private void toggleTriggers(String schema, boolean enable) {
		// For each non-internal trigger matching the type mask on tables in the schema owned by
		// the configured user, issues ALTER TABLE to enable or disable it. The schema and user
		// names are only validated, not quoted, because they go into string literals.
		String queryString = 
				String.format("DO $$ "+
						"  DECLARE " + 
						"     mytriggers RECORD; " + 
						" BEGIN " + 
						"     SET LOCAL ROLE RAILS; " + 
						"     FOR mytriggers IN " + 
						"        SELECT pg_namespace.nspname || '.' || pg_class.relname AS name, tgname " +
						"         FROM pg_trigger " +
						"         JOIN pg_class ON tgrelid=pg_class.oid " +
						"         JOIN pg_namespace ON pg_class.relnamespace = pg_namespace.oid " +
						"         JOIN pg_roles ON pg_class.relowner = pg_roles.oid " +
						"         WHERE " +
						"             pg_namespace.nspname = '%s' AND " +
						"             pg_roles.rolname = '%s' AND " +
						"             tgtype & 20 > 0 AND " +
						"             tgisinternal = false " +
						"   LOOP " +
						"         EXECUTE 'ALTER TABLE ' || mytriggers.name || ' %s TRIGGER ' || mytriggers.tgname; " +
						"    END LOOP; END $$ LANGUAGE plpgsql;", 
						SQLIdentifierValidator.validate(schema), SQLIdentifierValidator.validate(m_app.getString("jdbc.username")), enable ? "ENABLE" : "DISABLE");
		m_entityManager.createNativeQuery(queryString).executeUpdate();	
	}

	/**
	 * Replaces the content_key value oldKey with newKey in the given table.
	 *
	 * @param oldKey the content key to replace
	 * @param newKey the content key to store instead
	 */
	@Override
	public void updateFileKey(String schemaName, String tableName, String oldKey, String newKey) {
		// Every row holding oldKey is updated; if no row holds it, nothing changes.
		String updateContentKeySql = String.format(
				"update %s.%s set content_key = ?1 where content_key = ?2",
				SQLIdentifierValidator.validateAndQuote(schemaName),
				SQLIdentifierValidator.validateAndQuote(tableName));
		Query query = m_entityManager.createNativeQuery(updateContentKeySql);
		query.setParameter(1, newKey);
		query.setParameter(2, oldKey);
		query.executeUpdate();
	}

	/**
	 *  Reads 'extract_encryption_mode' from the 'sites' table in the given schema
	 *  for the site with the given url namespace; a NULL value is read as 0.
	 *  @see ExtractEncryptionMode
	*/
	@Override
	public ExtractEncryptionMode getSiteExtractEncryptionMode(String schema, String urlNamespace) {
		String queryText = String.format(
				"SELECT extract_encryption_mode FROM %s.sites WHERE lower(url_namespace) = lower(:urlNamespace) LIMIT 1",
				SQLIdentifierValidator.validateAndQuote(schema));

		// If several sites match the url namespace ignoring case, LIMIT 1 takes one of them; with
		// no match getSingleResult throws NoResultException.
		Query query = m_entityManager.createNativeQuery(queryText).setParameter("urlNamespace",  urlNamespace);
		Number result = (Number)query.getSingleResult();
		// A NULL column value is read as 0, so it maps to whatever mode fromValue gives for 0.
		return ExtractEncryptionMode.fromValue(result != null ? result.shortValue() : 0);
	}

	/**
	*  Site STATUS is disabled, so this will set all the extract_encryption_state
	*  values to be NULL.
	*/
	private void unsetExtractEncryptionState(String schema, String table) {
		m_logger.info("extract encryption mode is disabled on the site, setting all extract encryption states to NULL");

		// The WHERE clause skips rows already NULL, so only rows that actually change are updated.
		String queryText = String.format(
				"UPDATE %s.%s SET extract_encryption_state = NULL " +
						"WHERE extract_encryption_state IS NOT NULL",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(table));

		Query query = m_entityManager.createNativeQuery(queryText);
		query.executeUpdate();
	}

	/**
	* Site STATUS is enabled, so this method will change any Encrypted,
	* PendingRekey ExtractEncryptionStates to be PendingEncryption, and any
	* PendingDecryption states will be set to Unencrypted. All other states
	* will remain untouched.
	*/
	private void setExtractEncryptionStateToPendingForEncryptedResources(String schema, String table) {
		m_logger.info("extract encryption mode is enabled on the site, adjusting extract encryption states");

		// The two target states are written into the SQL text while the three source states are
		// bound, e.g. an Encrypted row becomes PendingEncryption and a PendingDecryption row
		// becomes Unencrypted. The WHERE clause limits the update to those three states.
		String queryText = String.format(
				"UPDATE %s.%s SET extract_encryption_state = " +
						"   CASE WHEN extract_encryption_state in (:Encrypted, :PendingRekey) THEN %s " +
						"        WHEN extract_encryption_state in (:PendingDecryption) THEN %s " +
						"        ELSE extract_encryption_state " +
						"   END WHERE extract_encryption_state in (:Encrypted, :PendingRekey, " +
						"                                   :PendingDecryption)",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(table),
				ExtractEncryptionState.PendingEncryption.value(),
				ExtractEncryptionState.Unencrypted.value());

		Query query = m_entityManager.createNativeQuery(queryText)
				.setParameter("PendingDecryption",  ExtractEncryptionState.PendingDecryption.value())
				.setParameter("Encrypted",  ExtractEncryptionState.Encrypted.value())
				.setParameter("PendingRekey",  ExtractEncryptionState.PendingRekey.value());
		query.executeUpdate();
	}

	/**
		*  Site STATUS is enforced, so this will put all Data Engine Extracts into a position
		*  where an encryption job will run and encrypt all of them. They will be
		*  set to ExtractEncryptionState.PendingEncryption, which is what you want when
		*  the enforce status enabled.
	*/
	private void setExtractEncryptionStateToPendingForAllEncryptableResources(String schema, String table) {
		m_logger.info("extract encryption mode is enforced on the site, setting extract encryption states to PendingEncryption for all resources with encryptable extracts");

		// Only rows with data_engine_extracts TRUE are set; rows where it is FALSE or NULL keep
		// their current state.
		String queryText = String.format(
				"UPDATE %s.%s SET extract_encryption_state = :PendingEncryption WHERE data_engine_extracts = TRUE",
				SQLIdentifierValidator.validateAndQuote(schema),
				SQLIdentifierValidator.validateAndQuote(table));

		Query query = m_entityManager.createNativeQuery(queryText)
				.setParameter("PendingEncryption",  ExtractEncryptionState.PendingEncryption.value());
		query.executeUpdate();
	}


	/**
	 * Update the extract encryption states on the workbooks, datasources, flows and flow_drafts tables
	 * based on the mode of the target site, then unset the flow and flow draft crypto keys
	*/
	@Override
	public void fixupExtractEncryptionStatesOnImport(String importSchema, ExtractEncryptionMode targetSiteMode) {
		// The mode is checked once per table, so an unknown mode throws on the first table before
		// any row changes; a null mode throws NullPointerException at the switch.
		for (String tableName : new String[] { "workbooks", "datasources", "flows", "flow_drafts" }) {
			switch (targetSiteMode) {
				case DISABLED:
					unsetExtractEncryptionState(importSchema, tableName);
					break;

				case ENABLED:
					setExtractEncryptionStateToPendingForEncryptedResources(importSchema, tableName);
					break;

				case ENFORCED:
					setExtractEncryptionStateToPendingForAllEncryptableResources(importSchema, tableName);
					break;

				default:
					throw new IllegalArgumentException("invalid extract encryption mode " + targetSiteMode);
			}
		}

		// The key columns are cleared only after all four tables have had their states fixed.
		unsetFlowEncryptionKey(importSchema);
		unsetFlowDraftEncryptionKey(importSchema);
	}

	/**
	 * Unsets the crypto key for all flows when importing/copying to a new site.
	 *
	 * @param schema the target site's schema (this is where the flows were already imported)
	 */
	private void unsetFlowEncryptionKey(String schema) {
		m_logger.info("Unsetting the crypto key for all flows on the imported site.");
		// Clears the key reference on every row of the schema's flows table.
		String queryText = String.format(
				"UPDATE %s.flows SET encryption_key_id = NULL", SQLIdentifierValidator.validateAndQuote(schema));
		Query query = m_entityManager.createNativeQuery(queryText);
		query.executeUpdate();
	}

	/**
	 * Unsets the crypto key for all flow drafts when importing/copying to a new site.
	 *
	 * @param schema the target site's schema (this is where the flow drafts were already imported)
	 */
	private void unsetFlowDraftEncryptionKey(String schema) {
		m_logger.info("Unsetting the crypto key for all flow drafts on the imported site");
		// The flow drafts table stores its key in a column named encryption_key rather than
		// encryption_key_id, and every row is cleared.
		String queryText = String.format(
				"UPDATE %s.flow_drafts SET encryption_key = NULL", SQLIdentifierValidator.validateAndQuote(schema));
		Query query = m_entityManager.createNativeQuery(queryText);
		query.executeUpdate();
	}

	/**
	* Remove entries from materialized_views_object_status table for the target site
	*/
	@Override
	public void removeMaterializedViewsEntries(String schema) {
		// TRUNCATE empties the whole table in the given schema rather than deleting rows that
		// match a site.
		Query query = m_entityManager.createNativeQuery(
				String.format("TRUNCATE TABLE %s.materialized_views_object_status",
						SQLIdentifierValidator.validateAndQuote(schema)));
		query.executeUpdate();
	}

	/**
	*  Get origin site STATUS from table sites, to determine how to treat object_status table for
	*  materialized views
	*/
	@Override
	public SiteMaterializedViewsMode getSiteMaterializedViewsMode(String schema, String urlNamespace) {
		String queryText = String.format(
				"SELECT materialized_views_mode FROM %s.sites WHERE lower(url_namespace) = lower(:urlNamespace) LIMIT 1",
				SQLIdentifierValidator.validateAndQuote(schema));

		Query query = m_entityManager.createNativeQuery(queryText).setParameter("urlNamespace",  urlNamespace);
		Number result = (Number)query.getSingleResult();
		// Same lookup as getSiteExtractEncryptionMode: one matching row, with NULL read as 0.
		return SiteMaterializedViewsMode.fromValue(result == null ? 0 : result.shortValue());
	}

	/**
	* Set all change_timestamp in materialized_views_object_status table to current date
	*/
	@Override
	public void fixMaterializedViewsTimestamps(String schema) {
		// Every row gets the same timestamp, taken from the JVM clock when the call is made rather
		// than from the database server's clock.
		Query query = m_entityManager.createNativeQuery(
				String.format("UPDATE %s.materialized_views_object_status SET change_timestamp = :currentTimestamp",
						SQLIdentifierValidator.validateAndQuote(schema)));
		query.setParameter("currentTimestamp", new Date());
		query.executeUpdate();
	}

}

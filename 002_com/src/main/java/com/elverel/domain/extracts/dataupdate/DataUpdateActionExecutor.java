/*
 * Applies an ordered list of data-update actions to one target Hyper database, reading rows from
 * at most one source file, either a Hyper database or a Parquet file. One connection is opened per
 * call. attachSourceFiles then attaches each distinct source file once and maps each action to its
 * source table. Next the target is attached as target_db, and each action goes through
 * generateAndRunSql. That method resolves schemas, checks the columns with verifyColumns and runs
 * the statements built by SqlStatementGenerator. Hyper errors are rethrown as
 * TableauServerException with a DataUpdateErrorCode and status info derived from the SQLSTATE.
 */
package com.elverel.domain.extracts.dataupdate;

import com.google.common.base.Preconditions;
import com.vallalor.hyperapi.Catalog;
import com.vallalor.hyperapi.Connection;
import com.vallalor.hyperapi.DatabaseName;
import com.vallalor.hyperapi.HyperException;
import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.SchemaName;
import com.vallalor.hyperapi.Sql;
import com.vallalor.hyperapi.TableDefinition;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.LocalHyperConnectionHelper;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;
import com.elverel.domain.extracts.dataupdate.util.UpdateActionType;
import com.elverel.domain.extracts.dataupdate.util.sql.HyperAPIUtils;
import com.elverel.domain.extracts.dataupdate.util.sql.SqlStatementGenerator;
import com.elverel.domain.hyper.HyperSqlstateClassifier;
import com.elverel.domain.hyper.Sqlstate;
import com.elverel.domain.server.exception.TableauServerException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Executes data update actions using source files (Hyper or Parquet).
 *
 * This currently supports executing statements against a single target file only.
 */
@Component
public class DataUpdateActionExecutor {
    private final Logger m_logger = LoggerFactory.getLogger(DataUpdateActionExecutor.class);
    private final LocalHyperConnectionHelper m_hyperHelper;
    /**
     * Parquet sources are exposed as tables in this schema, so a Parquet file with sourceTable
     * "rows" is read as pg_temp.rows.
     */
    private static final String TEMP_SCHEMA_NAME = "pg_temp";

    /**
     * Shared, stateless use: each catch block hands it a fixed code and the exception's SQLSTATE
     * to build the ServerStatusInfo.
     */
    private static final HyperSqlstateClassifier S_SQL_STATE_CLASSIFIER = HyperSqlstateClassifier.getInstance();

    public DataUpdateActionExecutor(LocalHyperConnectionHelper hyperHelper) {
        m_hyperHelper = hyperHelper;
    }

    @StructuredLogging("DataUpdateActionExecutor.executeDataUpdateActions")
    @SuppressWarnings("unused")
    public void executeDataUpdateActions(@Nonnull Path targetFile, @Nonnull List<SourceFile> sourceFiles, List<HyperDataUpdateAction> actions) {
        // try-with-resources closes the connection on both success and failure, so nothing
        // attached here outlives this call's connection.
        try (final Connection connection = m_hyperHelper.openHyperConnection()) {

            // Sources are attached and checked before the target is touched, so a bad source file
            // or action aborts before any statement runs against the target.
            final Map<HyperDataUpdateAction, AttachedSourceTable> actionSourceFileMap = attachSourceFiles(connection, actions, sourceFiles);

            // Attach the target source
            StructuredLogger.addData("targetFile", targetFile);
            final DatabaseName targetDatabase = new DatabaseName("target_db");
            // Source attaches pass true for the last flag and the target passes false; all actions
            // share this single target database.
            HyperAPIUtils.attachHyperFile(connection, targetFile, targetDatabase, false);
            // Actions run in list order. The map lookup yields null for a DELETE action that names
            // no source table or file, and generateAndRunSql accepts null only for DELETE.
            for (HyperDataUpdateAction action : actions) {
                generateAndRunSql(connection, action, targetDatabase, actionSourceFileMap.get(action));
            }
            connection.getCatalog().detachDatabase(targetDatabase.getName());
        }
    }

    @StructuredLogging("DataUpdateActionExecutor.attachSourceFiles")
    private Map<HyperDataUpdateAction, AttachedSourceTable> attachSourceFiles(final Connection connection, final List<HyperDataUpdateAction> actions, @Nonnull final List<SourceFile> sourceFiles) {
        // From here on, sourceFiles holds zero or one element.
        if (sourceFiles.size() > 1) {
            throw new UnsupportedOperationException("Support for multiple source data files is not yet implemented.");
        }
        // With no files this is null, so any action that needs a source and names no matching file
        // fails below.
        final SourceFile defaultSourceFile = sourceFiles.size() == 1 ? sourceFiles.get(0) : null;
        final Map<HyperDataUpdateAction, AttachedSourceTable> actionAttachedSourceFileMap = new HashMap<>();
        final Set<SourceFile> attachedFiles = new HashSet<>();
        final Map<SourceFile, TableName> attachedParquetTables = new HashMap<>();
        for (HyperDataUpdateAction action : actions) {
            // DELETE actions that name neither a table nor a file get no map entry at all, because
            // nothing is read for them.
            final boolean needsSourceTable = action.getAction() != UpdateActionType.DELETE;
            if (action.getSourceTable() == null && action.getSourceFileId() == null && !needsSourceTable) {
                continue;
            }
            final SourceFile sourceFile;
            if (action.getSourceFileId() != null) {
                // The id must equal the file's name exactly. Given the size check, the only
                // candidate is the single file, or none when the list is empty.
                sourceFile = sourceFiles.stream().filter(file -> file.name.equals(action.getSourceFileId())).findFirst().orElse(null);
            } else {
                sourceFile = defaultSourceFile;
            }
            // Null here means either an unmatched id or an empty file list.
            if (sourceFile == null) {
                throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_DATA_UPDATE_ACTION,
                        "The source data file for a specified data update action cannot be inferred.", new ServerStatusInfo(new TableauErrorCode(1510854557), TableauErrorSource.Client, TableauStatusCode.ABORTED));
            }
            StructuredLogger.addData("sourceFile", sourceFile.path);
            final Name tableName;
            // An explicit source table always wins. Without one, only Parquet can infer it from
            // the file name; a Hyper source needs the table spelled out.
            if (action.getSourceTable() != null) {
                tableName = new Name(action.getSourceTable());
            } else {
                assert needsSourceTable;
                if (sourceFile.type == SourceFileType.PARQUET) {
                    tableName = new Name(sourceFile.name);
                } else {
                    throw new TableauServerException(DataUpdateErrorCode.ERROR_INVALID_DATA_UPDATE_ACTION,
                            "The `source-table` for a data update action cannot be inferred.", new ServerStatusInfo(new TableauErrorCode(1510854558), TableauErrorSource.Client, TableauStatusCode.ABORTED));
                }
            }
            AttachedSourceTable attachedSourceTable = null;
            switch (sourceFile.type) {
                case HYPER:
                    final DatabaseName databaseName = new DatabaseName(sourceFile.name);
                    // attachedFiles makes validation and attachment happen once per file. For
                    // example, with two actions on the same Hyper file, the first validates and
                    // attaches it, and the second only resolves its schema.
                    if (!attachedFiles.contains(sourceFile)) {
                        validateHyperFile(connection, sourceFile.path);
                        attachHyperFile(connection, databaseName, sourceFile);
                        attachedFiles.add(sourceFile);
                    }
                    // The schema is resolved per action, so actions on one Hyper file may read
                    // from different schemas.
                    final SchemaName schema = getSchema(connection, databaseName, action.getSourceSchema());
                    attachedSourceTable = new AttachedSourceTable(new TableName(schema, tableName), sourceFile);
                    break;
                case PARQUET:
                    assert action.getSourceSchema() == null;
                    if (!attachedFiles.contains(sourceFile)) {
                        // The name used for the first attach is the one later actions on the same
                        // file get. Those actions reuse the TableName recorded at that attach.
                        final TableName parquetTableName = new TableName(TEMP_SCHEMA_NAME, tableName);
                        attachParquetFile(connection, parquetTableName, sourceFile);
                        attachedParquetTables.put(sourceFile, parquetTableName);
                        attachedFiles.add(sourceFile);
                    }
                    // Uses the name recorded at first attach. If action A named table "a" and
                    // action B named "b" on the same Parquet file, both read pg_temp.a.
                    attachedSourceTable = new AttachedSourceTable(attachedParquetTables.get(sourceFile), sourceFile);
                    break;
            }
            actionAttachedSourceFileMap.put(action, attachedSourceTable);
        }
        return actionAttachedSourceFileMap;
    }

    /**
     * Wraps attach failures as DATABASE_QUERY_ERROR. The status is derived from the Hyper
     * SQLSTATE, and the original exception is not chained as the cause.
     */
    private static void attachHyperFile(Connection connection, DatabaseName databaseName, SourceFile sourceFile) {
        try {
            HyperAPIUtils.attachHyperFile(connection, sourceFile.path, databaseName, true);
        }
        catch (HyperException healthException) {
            throw new TableauServerException(DataUpdateErrorCode.DATABASE_QUERY_ERROR, "Error while attaching Hyper database",
                    S_SQL_STATE_CLASSIFIER.makeServerStatusInfo(156832976, Sqlstate.getEnum(healthException.getSqlState())));
        }
    }

    private static void attachParquetFile(Connection connection, TableName tableName, SourceFile sourceFile) {
        try {
            HyperAPIUtils.attachParquetFile(connection, sourceFile.path, tableName);
        }
        catch (HyperException healthException) {
            throw new TableauServerException(DataUpdateErrorCode.DATABASE_QUERY_ERROR, "Error while attaching Parquet file",
                    S_SQL_STATE_CLASSIFIER.makeServerStatusInfo(-1323266918, Sqlstate.getEnum(healthException.getSqlState())));
        }
    }

    /**
     * Guava checkArgument throws IllegalArgumentException if the connection is closed or the path
     * is relative. Both checks happen before any SQL is sent.
     */
    private static void validateHyperFile(@Nonnull Connection connection, @Nonnull Path path) {
        Preconditions.checkArgument(connection.isOpen());
        Preconditions.checkArgument(path.isAbsolute());
        // The file path is escaped as a quoted SQL identifier, so spaces or quotes in the path
        // cannot break the VALIDATE DATABASE command.
        final String quotedName = Sql.escapeName(path.toString()).toString();
        try {
            connection.executeCommand(String.format("VALIDATE DATABASE %s", quotedName));
        } catch (HyperException e) {
            final String errorMsg = String.format("Error validating source database: %s", quotedName);
            // Unlike the attach wrappers, this keeps the HyperException as the cause.
            throw new TableauServerException(DataUpdateErrorCode.ERROR_VALIDATING_SOURCE, errorMsg,
                    S_SQL_STATE_CLASSIFIER.makeServerStatusInfo(1092892183, Sqlstate.getEnum(e.getSqlState())), e);
        }
    }

    /**
     * Find and return the schema specified by `schema` within `db` belonging to `connection`.
     */
    private static SchemaName getSchema(@Nonnull Connection connection, @Nonnull DatabaseName db, @Nonnull String schema) {
        // All schema names of the attached database are fetched once and then filtered in memory.
        final List<SchemaName> schemas = connection.getCatalog().getSchemaNames(db.getName());
        // If we don't specify a schema, assume the desired schema is the single schema if there is one
        if (StringUtils.isEmpty(schema)) {
            // A missing schema is accepted only when the database has exactly one schema. Zero or
            // several schemas, such as "public" plus "Extract", both give NO_SCHEMA_SPECIFIED.
            if (schemas.size() != 1) {
                final String msg = String.format("No schema specified for the %s database and the database contains multiple schemas.", db.getName().getUnescaped());
                throw new TableauServerException(DataUpdateErrorCode.NO_SCHEMA_SPECIFIED, msg,
                        new ServerStatusInfo(new TableauErrorCode(-195517303), TableauErrorSource.Client, TableauStatusCode.ABORTED));
            } else {
                return schemas.get(0);
            }
        }

        // The match uses Name equality against each schema's name, not a case-insensitive string
        // compare.
        final Name name = new Name(schema);
        return schemas.stream().filter(s -> s.getName().equals(name)).findFirst()
                .orElseThrow(() -> new TableauServerException(DataUpdateErrorCode.SCHEMA_DOES_NOT_EXIST,
                        String.format("Schema \"%s\" does not exist for the %s database", schema, db.getName().getUnescaped()),
                        new ServerStatusInfo(new TableauErrorCode(1092892182), TableauErrorSource.Client, TableauStatusCode.ABORTED)));

    }

    /**
     * Collect the source column names referenced by `condition`.
     */
    private void collectSourceColumns(Set<String> columns, HyperDataUpdateCondition condition) {
        // source_col *is* the name of the source table column.
        if (StringUtils.isNotEmpty(condition.getSourceCol())) {
            // Stores the Name.toString form, the same form verifyColumns uses when it checks a
            // source column against this set.
            columns.add(new Name(condition.getSourceCol()).toString());
        }
        // Recurse through the Condition tree, adding all source columns
        if (condition.getArgs() != null) {
            // Depth-first walk; a node with null args is a leaf.
            for (HyperDataUpdateCondition c : condition.getArgs()) {
                collectSourceColumns(columns, c);
            }
        }
    }

    /**
     * Verify the target and source table columns are compatible.
     * @param condition an optional WHERE clause condition applied to the update action (which may reference additional source columns)
     * @return a list of column names present in both source and target tables.
     */
    private List<Name> verifyColumns(Catalog catalog, TableName targetTable, TableName sourceTable, HyperDataUpdateCondition condition) {
        final Set<Name> targetNames;
        try {
            // Target column names are gathered into a set for constant-time membership checks in
            // the loop below.
            targetNames = catalog.getTableDefinition(targetTable).getColumns().stream().map(TableDefinition.Column::getName).collect(Collectors.toSet());
        } catch (HyperException e) {
            throw new TableauServerException(DataUpdateErrorCode.PROBLEM_GETTING_TABLE_INFORMATION,
                    String.format("There was a problem retrieving table information for the target table. %s", e.getMainMessage()),
                    new ServerStatusInfo(new TableauErrorCode(-930080178), TableauErrorSource.Client, TableauStatusCode.ABORTED));
        }
        // Columns referenced by the condition are allowed to exist only in the source table.
        final Set<String> sourceNamesFromCondition = new HashSet<>();
        if (condition != null) {
            collectSourceColumns(sourceNamesFromCondition, condition);
        }
        final List<Name> verifiedColumns = new ArrayList<>();
        // The set of intersection of two tables (source and target)
        try {
            // Walks source columns in table order, so the returned list follows the source column
            // order. Example: source (id, name, flag) and target (id, name), with a condition on
            // flag, returns [id, name]. Without that condition, flag throws
            // BAD_COLUMN_SOURCE_TABLE.
            for (TableDefinition.Column c : catalog.getTableDefinition(sourceTable).getColumns()) {
                // Each source column must be in the target table or referenced by the condition
                final Name n = c.getName();
                if (targetNames.contains(n)) {
                    verifiedColumns.add(n);
                } else if (!sourceNamesFromCondition.contains(n.toString())) {
                    throw new TableauServerException(DataUpdateErrorCode.BAD_COLUMN_SOURCE_TABLE,
                            String.format("Source column %s is not contained by the destination table or by the condition", n),
                            new ServerStatusInfo(new TableauErrorCode(119700054), TableauErrorSource.Client, TableauStatusCode.ABORTED));
                }
            }
        } catch (HyperException e) {
            throw new TableauServerException(DataUpdateErrorCode.PROBLEM_GETTING_TABLE_INFORMATION,
                    String.format("There was a problem retrieving table information for the source table. %s", e.getMainMessage()),
                    new ServerStatusInfo(new TableauErrorCode(-721852795), TableauErrorSource.Client, TableauStatusCode.ABORTED));
        }
        // Requires at least one shared column. A source whose columns appear only in the condition
        // is rejected.
        if (verifiedColumns.isEmpty()) {
            throw new TableauServerException(DataUpdateErrorCode.BAD_COLUMN_SOURCE_TABLE,
                    String.format("Source table %s doesn't have columns which match target table", sourceTable),
                    new ServerStatusInfo(new TableauErrorCode(1165516124), TableauErrorSource.Client, TableauStatusCode.ABORTED));

        }
        return verifiedColumns;
    }

    /**
     * Generate and execute the SQL statements prescribed by `action` in the context of `connection`,
     * using `targetDB` as the target database and `attachedSourceTable` as the source table used by `action`.
     */
    private void generateAndRunSql(Connection connection, HyperDataUpdateAction action, DatabaseName targetDB, AttachedSourceTable attachedSourceTable) {
        // A null source table is allowed only for DELETE. Any other action must have been mapped
        // by attachSourceFiles.
        Preconditions.checkArgument(attachedSourceTable != null || action.getAction() == UpdateActionType.DELETE);
        final TableName sourceTable;
        if (attachedSourceTable == null) {
            sourceTable = null;
        } else {
            sourceTable = attachedSourceTable.tableName;
        }
        List<Name> columns = null;
        // The target schema follows the same rule as sources: if none is given, the target
        // database must have exactly one schema.
        final SchemaName targetSchema = getSchema(connection, targetDB, action.getTargetSchema());
        final TableName targetTable = new TableName(targetSchema, action.getTargetTable());
        // Verify table column names match
        if (action.getAction() != UpdateActionType.DELETE) {
            // The DELETE action does not reference sourcetables at all.
            columns = verifyColumns(connection.getCatalog(), targetTable, sourceTable, action.getCondition());
        }
        final SqlStatementGenerator sqlGenerator = new SqlStatementGenerator(action, columns, targetTable, sourceTable);

        // Statements run one at a time in generated order. The first failing statement throws and
        // stops the loop, so later statements are not run.
        for (String statement : sqlGenerator.generate()) {
            m_logger.info("Executing statement: {}", statement);
            try {
                // The OptionalLong row count is only logged. An empty count is logged as a warning
                // and is not an error.
                final OptionalLong affectedRows = connection.executeCommand(statement);
                if (affectedRows.isPresent()) {
                    m_logger.info("Number of rows updated: {}", affectedRows.getAsLong());
                } else {
                    m_logger.warn("No rows updated");
                }
            } catch (HyperException e) {
                throw new TableauServerException(DataUpdateErrorCode.DATABASE_QUERY_ERROR,
                        formatExceptionMessage(e), S_SQL_STATE_CLASSIFIER.makeServerStatusInfo(-1926391515, Sqlstate.getEnum(e.getSqlState())));
            }
        }
    }

    /**
     * Appends the SQLSTATE when present, so "syntax error" with state 42601 becomes "syntax error
     * SQLSTATE: 42601".
     */
    private String formatExceptionMessage(HyperException e){
        final StringBuilder sb = new StringBuilder(e.getMainMessage());
        if (StringUtils.isNotEmpty(e.getSqlState()))
            sb.append(" SQLSTATE: ").append(e.getSqlState());
        return sb.toString();
    }

    /**
     * Information about a source file and its corresponding attached table.
     */
    private static class AttachedSourceTable {
        public final TableName tableName;
        public final SourceFile sourceFile;

        AttachedSourceTable(@Nonnull TableName tableName, @Nonnull SourceFile sourceFile) {
            this.tableName = tableName;
            this.sourceFile = sourceFile;
        }
    }
}

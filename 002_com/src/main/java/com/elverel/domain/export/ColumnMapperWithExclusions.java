/*
 * Extends the column mapper with a table of built-in rows that are kept out of the mapping.
 * Built-in tuples are dropped from the source data query, and validation reports any built-in
 * found among the mapping file's source or target values. The same class acts as its own built-ins
 * table, and offers the built-ins to the mapping file as rows that map each value onto itself.
 */
package com.elverel.domain.export;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class ColumnMapperWithExclusions extends ColumnMapper implements
    IImportBuiltInsTable {

    private final String m_exclusionsTable;
    private final String[] m_exclusionColumns;

    public ColumnMapperWithExclusions(final String tableName,
        final String tableDataName,
        final String[] columns,
        final String exclusionsTable,
        final String[] exclusionColumns,
        final String pkColumn,
        final boolean allowManyToOne) {
        super(tableName, tableDataName, columns, pkColumn, allowManyToOne);

        // The exclusion columns are matched to the mapped columns by position, so the two arrays
        // must be the same length; later code relies on this to use either length.
        if (exclusionColumns.length != columns.length) {
            throw new TableauRuntimeException(this.getName()+": exclusion columns are expected to be of same length as source columns",
                new ServerStatusInfo(new TableauErrorCode(284557285), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
        }

        this.m_exclusionsTable = exclusionsTable;
        this.m_exclusionColumns = exclusionColumns;
    }

    @Override
    public String getSourceDataQuery(String dataSchema) {
        // Gives SELECT "a","b" FROM schema.view WHERE (schema.view.a, schema.view.b) NOT IN (the
        // built-ins query), so built-in tuples never become source data.
        return String.format("SELECT %s FROM %s WHERE (%s) NOT IN (%s)",
                getCommaSeperatedStrings(m_mappedColumns, "\"", "\""),
                schemaTable(dataSchema, m_mappedTableDataView),
                sourceFieldsList(dataSchema),
                getBuiltInsQuery(dataSchema));
    }

    @Override
    public String getBuiltInsQuery(String schema) {
        // The schema and table names are joined with a dot and are not quoted.
        return String.format("SELECT %s FROM %s", exclusionFields(),
                schemaTable(schema, m_exclusionsTable));
    }

    @Override
    public String getBuiltInQueryForMappingFile(String importSchema, String startupSchema) {
        // The derived table is aliased because SQL requires a name for a subquery used in FROM.
        return String.format("SELECT %s FROM (%s) AS aliased_query",
                getBuiltInColumnsForMappingFile(), getBuiltInsQuery(startupSchema));
    }

    private String getBuiltInColumnsForMappingFile() {
        StringBuilder builtInColumns = new StringBuilder();

        String field = exclusionFields();
        // The same fields twice give the source and target columns, so each built-in maps onto
        // itself; with exclusion column "name" this is "name,name".
        builtInColumns.append(field).append(",").append(field);
        return builtInColumns.toString();
    }

    @Override
    public boolean hasBuiltInItems() {
        return true;
    }

    @Override
    public IImportBuiltInsTable getBuiltIns() {
        return this;
    }

    @Override
    public List<String> getValidationSql(String premergeSchema, String premergeServerSchema) {
        // Runs the base checks first so the error messages keep the same order, then adds one
        // built-in check for the source tuple and one for the target tuple.
        List<String> commands = super.getValidationSql(premergeSchema, premergeServerSchema);

        //check that built-ins aren't used in the mapping.
        List<String> src = m_sourceColumns.subList(0, m_exclusionColumns.length);
        commands.add(noMappingFileEntitiesAreBuiltIns(src, premergeSchema));
        List<String> tgt = m_targetColumns.subList(0, m_exclusionColumns.length);
        commands.add(noMappingFileEntitiesAreBuiltIns(tgt, premergeSchema));

        return commands;
    }

    private String noMappingFileEntitiesAreBuiltIns(List<String> columns, String toSchema) {

        String colsStr = joinParams(columns, "s.", "", " || ',' || ");
        String cols = getCommaSeperatedStrings(columns, "s.", "");

        // Compares the whole tuple with IN against the premerge built-ins; a hit gives a message
        // such as "Built-in a,b should not be in the mapping file".
        return String.format("insert into \"%s\"(message)" +
                " (SELECT ('Built-in ' || %s || ' should not be in the mapping file')" +
                " FROM %s s WHERE (%s) IN (%s))",
                getErrorsTable(), colsStr, getMappingTableName(), cols,
                getBuiltInsQuery(toSchema));
    }

    private String sourceFieldsList(String schema) {
        String[] fields = new String[m_exclusionColumns.length];
        // Each field is qualified by schema and view so it refers to the outer query's row inside
        // the NOT IN.
        for (int i=0; i<m_exclusionColumns.length; i++) {
            fields[i] = schemaTableField(schema, m_mappedTableDataView, m_mappedColumns.get(i));
        }
        return StringUtils.join(fields, ", ");
    }

    protected String exclusionFields() {
        return StringUtils.join(m_exclusionColumns, ", ");
    }

    /**
     * Joins with a dot and adds no quoting: ("s","t") gives "s.t".
     */
    protected static String schemaTable(String schema, String table) {
        return String.format("%s.%s", schema, table);
    }

    protected static String schemaTableField(String schema, String table, String field) {
        return String.format("%s.%s.%s", schema, table, field);
    }

    protected static String tableField(String table, String field) {
        return String.format("%s.%s", table, field);
    }
}

/*
 * Builds the SQL that maps rows of one table, matched on a fixed list of columns, from an imported
 * data set onto existing rows in a merge schema. The callers get DDL for three temporary tables
 * (source data, mapping pairs, error messages), a query that reads the source values, validation
 * inserts that write one message row per problem, an update that fills target values by matching
 * source values, and a final update that copies the matched row's primary key. The three column
 * lists share one index, so position i in each list refers to the same mapped column.
 */
package com.elverel.domain.export;

import static com.elverel.domain.export.util.SQLIdentifierValidator.validateAndQuote;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the table, its columns and its key; this class writes all the SQL from them.
 */
abstract class ColumnMapper implements IImportMapper {

    /**
     * When the data view name differs from this, the apply step joins the view to the table on the
     * primary key.
     */
    protected final String m_mappedTable;
    protected final String m_mappedTableDataView;

    protected final String m_mappingTable;
    /**
     * Mapped column i is named "source_" plus its name in the source lists and "target_" plus its
     * name in the target lists, so the three lists always have the same size.
     */
    protected List<String> m_mappedColumns;
    protected List<String> m_sourceColumns;
    protected List<String> m_targetColumns;
    protected final String m_sourceDataTable;
    protected final String m_errorsTable;

    /**
     * When false, validation also reports target value sets that appear more than once in the
     * mapping table.
     */
    protected final boolean m_allowManyToOne;
    protected final String m_pkColumn;

    /**
     * When false, text comparisons in the mapping and apply updates wrap both sides in lower().
     */
    protected boolean m_caseSensitiveMapping = true;
    /**
     * Default for the target columns of the mapping table, so a target left unfilled by the
     * mapping update reads "???" rather than null.
     */
    protected String m_missingTag = "???";
    /**
     * Indexes of mapped columns compared as integers; these are cast to text because the mapping
     * table stores varchar values. The set is empty unless a subclass fills it.
     */
    protected Set<Integer> m_integerColumnIndices = new HashSet<Integer>();

    public ColumnMapper(String tableName, String[] columns, String pkColumn, boolean allowManyToOne) {
        // Uses the table itself as its data view, which makes getApplyMappingSql take the no-view
        // path.
        this(tableName, tableName, columns, pkColumn, allowManyToOne);
    }

    public ColumnMapper(String tableName, String tableDataName, String[] columns, String pkColumn, boolean allowManyToOne) {
        this.m_mappedTable = tableName;
        this.m_mappedTableDataView = tableDataName;
        this.m_pkColumn = pkColumn;
        this.m_allowManyToOne = allowManyToOne;
        // For table "users" the three temporary tables are "users_mapping_temp",
        // "users_source_temp" and "users_mapping_errors_temp".
        this.m_mappingTable = tableName + "_mapping_temp";
        this.m_sourceDataTable = tableName + "_source_temp";
        this.m_errorsTable = tableName + "_mapping_errors_temp";

        // An empty column list is rejected, since every generated statement needs at least one
        // column to compare.
        if (columns.length == 0) {
            throw new TableauRuntimeException(String.format("Invalid ColumnMapper for %s", tableName),
                new ServerStatusInfo(new TableauErrorCode(-1564287857), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
        }

        this.m_mappedColumns = Lists.newArrayList(columns);
        this.m_sourceColumns = new ArrayList<String>(this.m_mappedColumns.size());
        this.m_targetColumns = new ArrayList<String>(this.m_mappedColumns.size());

        // For column "name" this adds "source_name" and "target_name" at the same index.
        for (String col : this.m_mappedColumns) {
            this.m_sourceColumns.add("source_" + col);
            this.m_targetColumns.add("target_" + col);
        }
    }

    public void setCaseSensitiveMapping(boolean caseSensitiveMapping) {
        m_caseSensitiveMapping = caseSensitiveMapping;
    }

    protected String getErrorsTable() {
        return m_errorsTable;
    }

    @Override
    public String getSourceDataQuery(String dataSchema) {
        // For columns a and b this gives select "a","b" from the quoted schema and view.
        return String.format("select %s from %s.%s", getCommaSeperatedStrings(m_mappedColumns, "\"", "\""),
                validateAndQuote(dataSchema), validateAndQuote(m_mappedTableDataView));
    }

    @Override
    public String getMappingTableName() {
        return m_mappingTable;
    }

    @Override
    public String getMappingTableCreationSql() {
        // Every source and target column is varchar(500), whatever the type of the real column.
        return String.format("create temporary table %s (%s, %s)", validateAndQuote(m_mappingTable),
                getCommaSeperatedStrings(m_sourceColumns, "", " character varying (500)"),
                getCommaSeperatedStrings(m_targetColumns, "", String.format(" character varying (500) default '%s'", m_missingTag)));
    }

    @Override
    public List<String> getMappingTableSourceColumns() {
        return m_sourceColumns;
    }

    @Override
    public List<String> getMappingTableColumns() {
        List<String> mappingColumns = new ArrayList<String>();
        mappingColumns.addAll(m_sourceColumns);
        mappingColumns.addAll(m_targetColumns);
        return mappingColumns;
    }

    @Override
    public String getSourceDataTableName() {
        return m_sourceDataTable;
    }

    @Override
    public String getErrorsTableName() {
        return m_errorsTable;
    }

    @Override
    public String getSourceDataTableCreationSql() {
        return String.format("create temporary table %s (%s)", validateAndQuote(m_sourceDataTable),
                getCommaSeperatedStrings(m_sourceColumns, "", " character varying (500)"));
    }

    @Override
    public String getErrorsTableCreationSql() {
        return String.format("create temporary table %s (message character varying (2000))",
                validateAndQuote(m_errorsTable));
    }

    @Override
    public List<String> getSourceDataTableColumns() {
        return getMappingTableSourceColumns();
    }

    @Override
    public List<String> getValidationSql(String premergeSchema, String premergeServerSchema) {

        // Each entry is an insert into the errors table, so the caller can detect failure by
        // whether that table has any rows after all of them have run.
        List<String> commands = new ArrayList<String>();
        // check that all the valid source ids are in the mapping file
        commands.add(allSourceEntitiesInMapping());
        // check that all the source ids have a target
        commands.add(allSourceEntitiesHaveTarget());
        if (!m_allowManyToOne) {
            // check that there are no duplicate target mappings if we do not allow many to one
            // mappings
            commands.add(allTargetsUnique());
        }

        return commands;
    }

    @Override
    public boolean hasOverrideMapperFile(Config config) {
        return false;
    }

    @Override
    public String getOverrideMapperFileName(Config config) {
        return "";
    }


    /**
     * Ensure that all source ids in the source data table are in the mapping file.
     */
    protected String allSourceEntitiesInMapping() {

        // All per-column checks are joined with union all into one insert, so a single statement
        // fills the errors table.
        StringBuilder returnVal = new StringBuilder();

        returnVal.append("insert into ").append(m_errorsTable).append(" (message) (");

        for (int i = 0; i < m_mappedColumns.size(); i++) {
            // Each column is checked on its own, not as a tuple, so a row can pass here even if
            // its combination of values is absent.
            returnVal.append(sourceEntityInMapping(m_sourceColumns.get(i)));
            if (i + 1 < m_mappedColumns.size()) {
                returnVal.append(" union all ");
            }
        }

        returnVal.append(")");
        return returnVal.toString();
    }

    private String sourceEntityInMapping(String sourceId) {
        // The left outer join keeps source rows with no mapping row of equal value; the is-null
        // filter leaves only those missing rows, each giving a message with its value.
        return String.format(
                "(select ('%s ' || s.%s || ' is missing from the mapping file') "
                        + "from %s s left outer join %s m on (s.%s=m.%s) "
                        + " where m.%s is null)",
                sourceId,
                sourceId,
                validateAndQuote(m_sourceDataTable),
                validateAndQuote(m_mappingTable), sourceId, sourceId, sourceId);
    }

    /**
     * Ensure that all source ids in the mapping file have a mapping.
     */
    protected String allSourceEntitiesHaveTarget() {

        StringBuilder returnVal = new StringBuilder();

        returnVal.append("insert into ");
        returnVal.append(validateAndQuote(m_errorsTable)).append(" (message) (");

        for (int i = 0; i < m_mappedColumns.size(); i++) {
            returnVal.append(sourceEntitiesHaveTarget(m_sourceColumns.get(i),
                    m_targetColumns.get(i)));
            if (i + 1 < m_mappedColumns.size()) {
                returnVal.append(" union all ");
            }
        }

        returnVal.append(")");

        return returnVal.toString();
    }

    private String sourceEntitiesHaveTarget(String sourceId, String targetId) {
        // Reads only the mapping table: a row whose target column is null gives "No target_x
        // specified in the mapping file for source_x" followed by its source value.
        return String.format("(select ('No %s specified in the mapping file for %s ' || s.%s)"
                + " from %s s where s.%s is null)",
                targetId,
                sourceId,
                sourceId,
                m_mappingTable,
                targetId);
    }

    /**
     * Ensure that there are no duplicate target ids in the mapping file.
     */
    private String allTargetsUnique() {

        // Target values are concatenated with commas for the message; for targets ('a','b') seen
        // twice the message starts "a,b found multiple times".
        String mapFileFields = joinParams(m_targetColumns, "s.", "", " || ',' || ");
        String groupbys = getCommaSeperatedStrings(m_targetColumns, "s.", "");
        // Groups on all target columns together, so only a repeat of the whole tuple counts as a
        // duplicate.
        return String.format("insert into \"%s\"(message)"
                + " (select (%s || ' found multiple times in the mapping file. "
                + "Many to one mappings are not currently supported')"
                + " from %s s group by %s" + " having count(*) > 1)",
                m_errorsTable, mapFileFields, m_mappingTable, groupbys);
    }

    @Override
    public List<String> getMappingSql(String schema) {
        StringBuilder mappingSql = new StringBuilder();
        // Fills target values by looking up rows in the given schema's data view whose values
        // equal the source values; mapping rows with no match keep the "???" default.
        mappingSql.append(String.format("UPDATE %s m SET ", m_mappingTable));
        for (int i = 0; i < m_mappedColumns.size(); i++) {
            // Integer columns are cast to text on both the set and the match, and never use
            // lower().
            if (m_integerColumnIndices.contains(i)) {
                mappingSql.append(String
                        .format("%s=t.%s::text", validateAndQuote(m_targetColumns.get(i)),
                                validateAndQuote(m_mappedColumns.get(i))));
            } else {
                mappingSql.append(String
                        .format("%s=t.%s", validateAndQuote(m_targetColumns.get(i)),
                                validateAndQuote(m_mappedColumns.get(i))));
            }
            if (i + 1 < m_mappedColumns.size()) {
                mappingSql.append(",");
            }
        }
        // With one column "name" and case-insensitive mapping the result reads: UPDATE mapping m
        // SET "target_name"=t."name" FROM schema.view t WHERE
        // lower(m."source_name")=lower(t."name").
        mappingSql.append(String.format(" FROM %s.%s t WHERE ", validateAndQuote(schema),
                validateAndQuote(m_mappedTableDataView)));
        for (int i = 0; i < m_mappedColumns.size(); i++) {
            if (m_integerColumnIndices.contains(i)) {
                mappingSql.append(String.format("m.%s=t.%s::text",
                        validateAndQuote(m_sourceColumns.get(i)),
                        validateAndQuote(m_mappedColumns.get(i))));
            } else {
                mappingSql.append(String.format(m_caseSensitiveMapping ? "m.%s=t.%s" : "lower(m.%s)=lower(t.%s)",
                    validateAndQuote(m_sourceColumns.get(i)),
                    validateAndQuote(m_mappedColumns.get(i))));
            }
            if (i + 1 < m_mappedColumns.size()) {
                mappingSql.append(" AND ");
            }
        }
        return Lists.newArrayList(mappingSql.toString());
    }

    @Override
    public List<String> getApplyMappingSql(String importSchema, String mergeSchema) {
        // The two-argument constructor path sets the view equal to the table, which selects the
        // direct update.
        if (m_mappedTable.equals(m_mappedTableDataView)) {
            return getApplyMappingSqlForNoView(importSchema, mergeSchema);
        } else {
            return getApplyMappingSqlForViewBasedMappedTable(importSchema, mergeSchema);
        }
    }

    private List<String> getApplyMappingSqlForViewBasedMappedTable(String importSchema, String mergeSchema) {

        // Joins on the primary key of the mapped table as well as on the mapped view columns.
        StringBuilder mappingSql = new StringBuilder();
        // The mapped columns live on the view, so the import view v is joined to the import table
        // s on the primary key and its columns are compared with the source values, while the
        // merge view t is compared with the target values.
        String initialUpdate = String.format("UPDATE %s.%s s SET %s=t.%s FROM %s.%s v, %s.%s t, %s m WHERE v.%s = s.%s and ",
                validateAndQuote(importSchema), validateAndQuote(m_mappedTable), validateAndQuote(m_pkColumn), validateAndQuote(m_pkColumn),
                validateAndQuote(importSchema), validateAndQuote(m_mappedTableDataView),
                validateAndQuote(mergeSchema), validateAndQuote(m_mappedTableDataView),
                validateAndQuote(m_mappingTable), validateAndQuote(m_pkColumn), validateAndQuote(m_pkColumn));
        mappingSql.append(initialUpdate);

        for (int i = 0; i < m_mappedColumns.size(); i++) {
            String comparisonSql = m_caseSensitiveMapping ? "t.%s=m.%s and v.%s=m.%s"
                : "lower(t.%s)=lower(m.%s) and lower(v.%s)=lower(m.%s)";
            mappingSql.append(String.format(comparisonSql,
                    validateAndQuote(m_mappedColumns.get(i)), validateAndQuote(m_targetColumns.get(i)),
                    validateAndQuote(m_mappedColumns.get(i)), validateAndQuote(m_sourceColumns.get(i))));
            if (i + 1 < m_mappedColumns.size()) {
                mappingSql.append(" and ");
            }
        }
        return new ImmutableList.Builder<String>().add(mappingSql.toString()).build();
    }

    private List<String> getApplyMappingSqlForNoView(String importSchema, String mergeSchema) {

        StringBuilder mappingSql = new StringBuilder();
        // With column "name" and key "id": an import row with name 'bob', a mapping row 'bob' to
        // 'robert', and a merge row 'robert' with id 7 gives the import row id 7.
        String initialUpdate = String.format("UPDATE %s.%s s SET %s=t.%s FROM %s.%s t, %s m WHERE ",
                validateAndQuote(importSchema), validateAndQuote(m_mappedTable), validateAndQuote(m_pkColumn), validateAndQuote(m_pkColumn),
                validateAndQuote(mergeSchema), validateAndQuote(m_mappedTableDataView),
                validateAndQuote(m_mappingTable));
        mappingSql.append(initialUpdate);

        for (int i = 0; i < m_mappedColumns.size(); i++) {
            String comparisonSql = m_caseSensitiveMapping ? "t.%s=m.%s and s.%s=m.%s"
                : "lower(t.%s)=lower(m.%s) and lower(s.%s)=lower(m.%s)";
            mappingSql.append(String.format(comparisonSql,
                    validateAndQuote(m_mappedColumns.get(i)), validateAndQuote(m_targetColumns.get(i)),
                    validateAndQuote(m_mappedColumns.get(i)), validateAndQuote(m_sourceColumns.get(i))));
            if (i + 1 < m_mappedColumns.size()) {
                mappingSql.append(" and ");
            }
        }
        return new ImmutableList.Builder<String>().add(mappingSql.toString()).build();
    }

    @Override
    public boolean hasBuiltInItems() {
        return false;
    }

    @Override
    public IImportBuiltInsTable getBuiltIns() {
        return null;
    }

    protected String getCommaSeperatedStrings(List<String> arrayValues, String prepend, String append) {
        return joinParams(arrayValues, prepend, append, ",");
    }

    /**
     * Puts prepend and append around every value and the separator only between values: ["a","b"]
     * with "s.", "" and "," gives "s.a,s.b"; an empty list gives "".
     */
    protected String joinParams(List<String> arrayValues, String prepend, String append, String separator) {

        StringBuilder strings = new StringBuilder();
        for (int i = 0; i < arrayValues.size(); i++) {
            strings.append(prepend).append(arrayValues.get(i)).append(append);
            if (i + 1 < arrayValues.size()) {
                strings.append(separator);
            }
        }
        return strings.toString();
    }

    /**
     * Linear search by exact string equality that returns the first match; a missing column is an
     * IllegalStateException rather than -1.
     */
    protected static int getSourceColumnsIndex(String[] sourceColumns, String column) {
        for (int iColumns = 0; iColumns < sourceColumns.length; iColumns++) {
            if (sourceColumns[iColumns].equals(column)) {
                return iColumns;
            }
        }
        throw new IllegalStateException("sourceColumns does not contain " + column);
    }
}

/*
 * Generates the SQL that maps imported groups to domains through a mapping table. The constructor
 * passes the fixed table, view and column names to ColumnMapper. The generated statements check
 * for mapping rows with no target, fill targets from the target schema's group view, and apply the
 * mapping. Applying it copies the needed production domains into the import schema, aligns their
 * ids with production, and then sets each group's domain_id.
 */
package com.elverel.domain.export;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.elverel.domain.export.util.SQLIdentifierValidator;

import java.util.ArrayList;
import java.util.List;

class DomainMapperForGroups extends ColumnMapper {
    /**
     * These constants go to the ColumnMapper constructor. MAPPING_TABLE and MAPPING_COL are also
     * used directly when building the apply SQL.
     */
    private static final boolean ALLOW_MANY_TO_ONE = true;
    private static final String MAPPING_TABLE = "domains";
    private static final String MAPPING_COL = "name";
    private static final String PK_COL = "id";
    private static final String DATA_VIEW = "_groups";
    private static final String[] DATA_COLS = {"name", "domain_name"};

    public DomainMapperForGroups() {
        super(MAPPING_TABLE, DATA_VIEW, DATA_COLS, PK_COL, ALLOW_MANY_TO_ONE);
        setCaseSensitiveMapping(false);
    }

    @Override
    public String getName() {
        return "DomainMapperForGroups";
    }

    @Override
    public List<String> getMappingTableColumns() {
        List<String> allColumns = new ArrayList<>();
        allColumns.addAll(m_sourceColumns);
        // Takes all source columns plus every target column except the first. For example, source
        // [a, b] and target [x, y] give [a, b, y].
        allColumns.addAll(m_targetColumns.subList(1, m_targetColumns.size()));
        return allColumns;
    }

    @Override
    protected String allSourceEntitiesHaveTarget() {
        // Builds an insert that adds one error message for each mapping row whose second target
        // column is null. The message ends with that row's second source column value.
        final StringBuilder srcEntitiesHaveTgtChkSQL = new StringBuilder();
        srcEntitiesHaveTgtChkSQL.append("insert into ");
        srcEntitiesHaveTgtChkSQL.append(SQLIdentifierValidator.validateAndQuote(m_errorsTable));
        srcEntitiesHaveTgtChkSQL.append(" (message) (");
        // Table names go through SQLIdentifierValidator.validateAndQuote, while column names from
        // the lists are inserted unquoted.
        srcEntitiesHaveTgtChkSQL.append(String.format("(select ('No %s specified in the mapping file for %s ' " +
                        "|| s.%s) from %s s where s.%s is null)", m_targetColumns.get(1),
                m_sourceColumns.get(1), m_sourceColumns.get(1),
                SQLIdentifierValidator.validateAndQuote(m_mappingTable),
                m_targetColumns.get(1)));
        srcEntitiesHaveTgtChkSQL.append(")");
        return srcEntitiesHaveTgtChkSQL.toString();
    }

    @Override
    public List<String> getMappingSql(String targetSchema) {
        // Fills the mapping table's second target column from the target schema's data view,
        // matching the mapping row's second source column against the view's second mapped column.
        return Lists.newArrayList(
                String.format("UPDATE %s m SET %s=t.%s FROM %s.%s t WHERE m.%s=t.%s",
                        SQLIdentifierValidator.validateAndQuote(m_mappingTable),
                        m_targetColumns.get(1),
                        m_mappedColumns.get(1),
                        SQLIdentifierValidator.validateAndQuote(targetSchema),
                        SQLIdentifierValidator.validateAndQuote(m_mappedTableDataView),
                        m_sourceColumns.get(1),
                        m_mappedColumns.get(1)));
    }

    @Override
    public List<String> getApplyMappingSql(final String importSchema, final String productionSchema) {
        ImmutableList.Builder<String> resultBuilder = new ImmutableList.Builder<>();

        // Copies production domains into the import schema when their name is not already there
        // and appears in the mapping table's second target column.
        resultBuilder.add(
                String.format("INSERT INTO %s.%s SELECT d1.* FROM %s.%s d1" +
                                "     WHERE d1.%s NOT IN (SELECT %s FROM %s.%s)" +
                                "     AND d1.%s IN (SELECT %s FROM %s)",
                        SQLIdentifierValidator.validateAndQuote(importSchema),
                        SQLIdentifierValidator.validateAndQuote(MAPPING_TABLE),
                        SQLIdentifierValidator.validateAndQuote(productionSchema),
                        SQLIdentifierValidator.validateAndQuote(MAPPING_TABLE),
                        MAPPING_COL,
                        MAPPING_COL,
                        SQLIdentifierValidator.validateAndQuote(importSchema),
                        SQLIdentifierValidator.validateAndQuote(MAPPING_TABLE),
                        MAPPING_COL,
                        m_targetColumns.get(1),
                        SQLIdentifierValidator.validateAndQuote(m_mappingTable)
        ));
        // Overwrites each import-schema row's primary key with the production row that has the
        // same name, so later joins on id agree with production.
        resultBuilder.add(
                String.format("UPDATE %s.%s s SET %s=t.%s FROM %s.%s t WHERE s.%s=t.%s",
                        SQLIdentifierValidator.validateAndQuote(importSchema),
                        SQLIdentifierValidator.validateAndQuote(m_mappedTable),
                        m_pkColumn, m_pkColumn,
                        SQLIdentifierValidator.validateAndQuote(productionSchema),
                        SQLIdentifierValidator.validateAndQuote(m_mappedTable),
                        MAPPING_COL, MAPPING_COL
                )
        );
        // Sets each group's domain_id from the mapping by group name and target domain name. A
        // group named 'All Users' is skipped only when the target domain is 'local' with family
        // 'local'.
        resultBuilder.add(String.format("UPDATE %s.groups g SET domain_id = d.id FROM %s m, %s.%s d " +
                        "WHERE g.name = m.source_name AND d.name = m.target_domain_name AND NOT (g.name = 'All Users' AND d.name = 'local' AND d.family = 'local')",
                SQLIdentifierValidator.validateAndQuote(importSchema),
                SQLIdentifierValidator.validateAndQuote(m_mappingTable),
                SQLIdentifierValidator.validateAndQuote(importSchema),
                SQLIdentifierValidator.validateAndQuote(MAPPING_TABLE)));

        // The statements keep their order, and the last one needs the domains inserted by the
        // first.
        return resultBuilder.build();
    }
}

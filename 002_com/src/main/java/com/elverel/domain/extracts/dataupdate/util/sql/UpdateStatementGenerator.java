/*
 * Builds one UPDATE ... FROM statement that copies every listed column from matching source rows
 * into target rows, with the match decided by the shared condition.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class UpdateStatementGenerator extends BaseSQLGenerator {

    private final HyperDataUpdateCondition m_condition;

    UpdateStatementGenerator(HyperDataUpdateCondition condition, List<Name> columns, TableName targetTable, TableName sourceTable) {
        super(columns, targetTable, sourceTable);
        m_condition = condition;
    }

    @Override
    List<String> generate() {
        // Left sides are bare target column names and right sides come from source_tbl: columns a
        // and b give "a = source_tbl.a, b = source_tbl.b".
        final String fields = m_columns.stream().map(n ->
                String.format("%s = source_tbl.%s", n, n)).collect(Collectors.joining(", "));
        return Collections.singletonList(String.format("UPDATE %s target_tbl SET %s FROM %s source_tbl WHERE %s",
                m_targetTable, fields, m_sourceTable, generateCondition(m_condition)));
    }
}

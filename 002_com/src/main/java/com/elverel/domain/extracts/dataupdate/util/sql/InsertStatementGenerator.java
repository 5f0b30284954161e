/*
 * Produces a single INSERT ... SELECT that copies the listed columns from the source table into
 * the target table. Without a condition, every source row is copied. With one, a source row is
 * copied only when no target row satisfies the condition against it.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class InsertStatementGenerator extends BaseSQLGenerator {

    private final HyperDataUpdateCondition m_condition;

    InsertStatementGenerator(HyperDataUpdateCondition condition, List<Name> columns,
            TableName targetTable, TableName sourceTable) {
        super(columns, targetTable, sourceTable);
        this.m_condition = condition;
    }

    @Override
    List<String> generate() {
        // INSERT names no target columns, so the selected columns fill the target's columns by
        // position and must follow its column order; columns a and b give "a, b".
        String fields = m_columns.stream().map(Name::toString).collect(Collectors.joining(", "));
        return m_condition != null ? generateStatementWithCondition(fields) : generateStatement(fields);
    }

    private List<String> generateStatementWithCondition(String fields) {
        // EXISTS ignores the subquery's select list; what counts is the WHERE clause, where the
        // condition sees the outer row as source_tbl and each candidate row as target_tbl.
        return Collections.singletonList(String.format("INSERT INTO %s SELECT %s FROM %s source_tbl WHERE NOT EXISTS" +
                        " (SELECT %s FROM %s target_tbl WHERE %s)",
                m_targetTable, fields, m_sourceTable, fields, m_targetTable, generateCondition(m_condition)));
    }

    private List<String> generateStatement(String fields) {
        return Collections.singletonList(String.format("INSERT INTO %s SELECT %s FROM %s", m_targetTable, fields,
                m_sourceTable));
    }
}

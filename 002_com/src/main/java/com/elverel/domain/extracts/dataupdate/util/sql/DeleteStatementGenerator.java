/*
 * Builds one DELETE statement for the target rows that the condition selects, with the target
 * table aliased as target_tbl.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;

import java.util.Collections;
import java.util.List;

class DeleteStatementGenerator extends BaseSQLGenerator {

    private final HyperDataUpdateCondition m_condition;

    DeleteStatementGenerator(HyperDataUpdateCondition condition, List<Name> columns, TableName targetTable, TableName sourceTable) {
        super(columns, targetTable, sourceTable);
        m_condition = condition;
    }

    @Override
    List<String> generate() {
        String condition = generateCondition(m_condition);
        // Without a source table, the condition is checked against target rows alone. With one, a
        // target row is deleted when at least one source_tbl row satisfies the condition with it.
        if (m_sourceTable == null) {
            return Collections.singletonList(String.format("DELETE FROM %s target_tbl WHERE %s", m_targetTable, condition));
        } else {
             return Collections.singletonList(String.format("DELETE FROM %s target_tbl WHERE EXISTS" +
                    " (SELECT * FROM %s source_tbl WHERE %s)", m_targetTable, m_sourceTable, condition));
        }
    }
}

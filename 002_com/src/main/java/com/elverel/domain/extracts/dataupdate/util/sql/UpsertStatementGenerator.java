/*
 * Combines an update and a conditioned insert built from the same condition and tables, and
 * returns both statements as one list to run in order.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateCondition;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class UpsertStatementGenerator extends BaseSQLGenerator {

    private final UpdateStatementGenerator m_updateStmtGenerator;
    private final InsertStatementGenerator m_insertStmtGenerator;

    UpsertStatementGenerator(HyperDataUpdateCondition condition,
            List<Name> columns, TableName targetTable, TableName sourceTable) {
        super(columns, targetTable, sourceTable);
        m_updateStmtGenerator = new UpdateStatementGenerator(condition, columns, targetTable, sourceTable);
        m_insertStmtGenerator = new InsertStatementGenerator(condition, columns, targetTable, sourceTable);
    }

    @Override
    List<String> generate() {
       // The update comes first so that matching target rows take the source values; the insert
       // then adds only the source rows that match no target row under the same condition.
       return Stream.concat(m_updateStmtGenerator.generate().stream(), m_insertStmtGenerator.generate().stream())
               .collect(Collectors.toList());
    }
}

/*
 * Rewrites the whole target table: it deletes every target row, then copies all source rows with
 * an unconditioned insert.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ReplaceStatementGenerator extends BaseSQLGenerator {

    private final InsertStatementGenerator m_insertStmtGenerator;

    ReplaceStatementGenerator(List<Name> columns, TableName targetTable, TableName sourceTable) {
        super(columns, targetTable, sourceTable);
        m_insertStmtGenerator = new InsertStatementGenerator(null, columns, targetTable, sourceTable);
    }

    @Override
    List<String> generate() {
        // The delete comes before the insert so the copied rows are not removed; the result is two
        // statements to run in order.
        return Stream.concat(Stream.of(String.format("DELETE FROM %s", m_targetTable)), m_insertStmtGenerator.generate().stream())
                .collect(Collectors.toList());
    }
}

/*
 * Public entry point that chooses a package-private generator from the action's type at
 * construction and passes generate() through to it. Insert, delete, update and upsert receive the
 * action's condition, while replace ignores it.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.vallalor.hyperapi.Name;
import com.vallalor.hyperapi.TableName;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;

import java.util.List;

public class SqlStatementGenerator {

    private final BaseSQLGenerator m_generator;


    public SqlStatementGenerator(HyperDataUpdateAction action, List<Name> columns, TableName targetTable, TableName sourceTable) {
        // An unlisted action type throws IllegalArgumentException with the action's type text as
        // its message, so no object is built without a generator.
        switch (action.getAction()) {
            case INSERT:
                m_generator = new InsertStatementGenerator(action.getCondition(), columns, targetTable, sourceTable);
                break;
            case DELETE:
                m_generator = new DeleteStatementGenerator(action.getCondition(), columns, targetTable, sourceTable);
                break;
            case UPDATE:
                m_generator = new UpdateStatementGenerator(action.getCondition(), columns, targetTable, sourceTable);
                break;
            case UPSERT:
                m_generator = new UpsertStatementGenerator(action.getCondition(), columns, targetTable, sourceTable);
                break;
            case REPLACE:
                m_generator = new ReplaceStatementGenerator(columns, targetTable, sourceTable);
                break;
            default:
                throw new IllegalArgumentException(action.getAction().getActionType());
        }
    }

    /**
     * Each call builds the statement list anew from the same generator.
     */
    public List<String> generate() {
        return m_generator.generate();
    }
}

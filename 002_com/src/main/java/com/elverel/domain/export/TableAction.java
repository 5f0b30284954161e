/*
 * Pairs a table name with the copy action used to export it; both are set once in the constructor.
 */
package com.elverel.domain.export;

/**
 * struct for info to import/export a table
 */
class TableAction {

    private final ICopyAction m_exportCopyAction;
    private final String m_tableName;

    public TableAction(String tableName, ICopyAction exportCopyAction) {
        m_tableName = tableName;
        m_exportCopyAction = exportCopyAction;
    }

    public ICopyAction getExportAction() {
        return m_exportCopyAction;
    }

    public String getTableName() {
        return m_tableName;
    }
}

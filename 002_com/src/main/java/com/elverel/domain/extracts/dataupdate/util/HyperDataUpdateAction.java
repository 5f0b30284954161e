package com.elverel.domain.extracts.dataupdate.util;

/**
 * One action of a data update: what to do (insert, update, upsert, delete, replace), to which
 * target table, with which source table (of which uploaded source file), and under which
 * condition. Setters return this.
 */
public class HyperDataUpdateAction {
    private UpdateActionType m_action;
    private String m_sourceFile;
    private String m_sourceFileId;
    private String m_sourceSchema;
    private String m_sourceTable;
    private String m_targetSchema;
    private String m_targetTable;
    private HyperDataUpdateCondition m_condition;

    public UpdateActionType getAction() {
        return m_action;
    }

    public HyperDataUpdateAction setAction(UpdateActionType action) {
        m_action = action;
        return this;
    }

    /**
     * The source file as the request names it.
     */
    public String getSourceFile() {
        return m_sourceFile;
    }

    public HyperDataUpdateAction setSourceFile(String sourceFile) {
        m_sourceFile = sourceFile;
        return this;
    }

    /**
     * The logical name of the uploaded source file the action reads.
     */
    public String getSourceFileId() {
        return m_sourceFileId;
    }

    public HyperDataUpdateAction setSourceFileId(String sourceFileId) {
        m_sourceFileId = sourceFileId;
        return this;
    }

    public String getSourceSchema() {
        return m_sourceSchema;
    }

    public HyperDataUpdateAction setSourceSchema(String sourceSchema) {
        m_sourceSchema = sourceSchema;
        return this;
    }

    public String getSourceTable() {
        return m_sourceTable;
    }

    public HyperDataUpdateAction setSourceTable(String sourceTable) {
        m_sourceTable = sourceTable;
        return this;
    }

    public String getTargetSchema() {
        return m_targetSchema;
    }

    public HyperDataUpdateAction setTargetSchema(String targetSchema) {
        m_targetSchema = targetSchema;
        return this;
    }

    public String getTargetTable() {
        return m_targetTable;
    }

    public HyperDataUpdateAction setTargetTable(String targetTable) {
        m_targetTable = targetTable;
        return this;
    }

    public HyperDataUpdateCondition getCondition() {
        return m_condition;
    }

    public HyperDataUpdateAction setCondition(HyperDataUpdateCondition condition) {
        m_condition = condition;
        return this;
    }
}

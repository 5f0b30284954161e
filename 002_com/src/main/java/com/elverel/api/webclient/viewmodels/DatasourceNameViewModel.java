/*
 * Holds a datasource's id, name, owner id and optional workbook id, and returns every id as a
 * string.
 */
package com.elverel.api.webclient.viewmodels;

/** Provides a simple representation of datasource names. */
public class DatasourceNameViewModel {

    private int m_id;
    private String m_datasourceName;
    private Integer m_workbookId;
    private int m_ownerId;

    /**
     * The workbook id is boxed so it can be absent, while the datasource and owner ids are plain
     * ints.
     */
    public DatasourceNameViewModel(int datasourceId, String datasourceName, Integer workbookId, int ownerId) {
        m_id = datasourceId;
        m_datasourceName = datasourceName;
        m_workbookId = workbookId;
        m_ownerId = ownerId;
    }

    public String getId() {
        return Integer.toString(m_id);
    }

    public String getName() {
        return m_datasourceName;
    }

    /**
     * A null workbook id stays null; otherwise it becomes text, for example 12 becomes "12".
     */
    public String getWorkbookId() {
        return m_workbookId == null ? null : m_workbookId.toString();
    }

    public String getOwnerId() {
        return Integer.toString(m_ownerId);
    }
}

/*
 * Holds workbook, view and datasource counts. The constructor takes primitive ints and boxes them,
 * so the Integer getters never return null.
 */
package com.elverel.api.webclient.viewmodels;

public class ItemCountsViewModel {

    private Integer m_workbookCount;
    private Integer m_viewCount;
    private Integer m_datasourceCount;

    public ItemCountsViewModel(int workbookCount, int viewCount, int datasourceCount) {
        m_workbookCount = workbookCount;
        m_viewCount = viewCount;
        m_datasourceCount = datasourceCount;
    }

    public Integer getWorkbookCount() { return m_workbookCount; }
    public Integer getViewCount() { return m_viewCount; }
    public Integer getDatasourceCount() { return m_datasourceCount; }
}

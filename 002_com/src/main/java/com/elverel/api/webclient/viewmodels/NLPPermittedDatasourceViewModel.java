/*
 * Describes one datasource by its name, URL and numeric id, with a flag saying whether to jump to
 * NLP exploration. The class is final and every field is set once in the constructor.
 */
package com.elverel.api.webclient.viewmodels;

public final class NLPPermittedDatasourceViewModel {

    final String m_datasourceName;
    final String m_datasourceURL;
    final int m_datasourceId;
    final boolean m_shouldJumpToNLPExploration;

    public NLPPermittedDatasourceViewModel(final String datasourceName,
                                           final String datasourceURL,
                                           final int datasourceId,
                                           final boolean shouldJumpToNLPExploration) {
        m_datasourceName = datasourceName;
        m_datasourceURL = datasourceURL;
        m_datasourceId = datasourceId;
        m_shouldJumpToNLPExploration = shouldJumpToNLPExploration;
    }

    public String getDatasourceName() {
        return m_datasourceName;
    }

    public String getDatasourceURL() {
        return m_datasourceURL;
    }

    /**
     * Unlike the ids in the neighbouring view models, this id stays an int rather than a string.
     */
    public int getDatasourceId() {
        return m_datasourceId;
    }

    public boolean getShouldJumpToNLPExploration() {
        return m_shouldJumpToNLPExploration;
    }
}

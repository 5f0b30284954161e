/*
 * Holds the datasource details shown beside a lens as plain values stored at construction; numeric
 * ids are rendered as decimal strings by their getters.
 */
package com.elverel.api.webclient.viewmodels.lenses;

public class LensDatasourceViewModel
{
    /**
     * These are boxed but only ever filled from int parameters, so m_id and m_datasourceId are
     * never null and their getters cannot fail on unboxing.
     */
    private Integer m_id;
    private String m_luid;
    private String m_description;
    private String m_name;
    private Integer m_datasourceId;
    private String m_repositoryUrl;

    public LensDatasourceViewModel(int id, String luid, String name, String description, int datasourceId,
                                   String repositoryUrl)
    {
        m_id = id;
        m_luid = luid;
        m_name = name;
        m_description = description;
        m_datasourceId = datasourceId;
        m_repositoryUrl = repositoryUrl;
    }

    public String getId() {
        return Integer.toString(m_id);
    }

    public String getLuid() {
        return m_luid;
    }

    public String getDescription() {
        return m_description;
    }

    public String getName() {
        return m_name;
    }

    public String getDatasourceId() {
        return Integer.toString(m_datasourceId);
    }

    public String getRepositoryUrl() {
        return m_repositoryUrl;
    }

}

/*
 * Holds a separated data id and a TDS LUID; setters are package-private, so only code in this
 * package can fill it, while anyone can read it.
 */
package com.elverel.domain.publishing.separateddatasource;

public class SeparatedDatasourcePublishingParams
{
    private String m_separatedDataId;
    private String m_tdsLuid;

    public String getSeparatedDataId()
    {
        return m_separatedDataId;
    }

    void setSeparatedDataId(String separatedDataId)
    {
        this.m_separatedDataId = separatedDataId;
    }

    public String getTdsLuid()
    {
        return m_tdsLuid;
    }

    void setTdsLuid(String tdsLuid)
    {
        this.m_tdsLuid = tdsLuid;
    }
}

package com.elverel.domain.content.dataroles.service;

/**
 * Simple class holding a data role's id and its field concept uri.
 */
public class DataRoleMetadata
{
    private long m_dataRoleId;
    private String m_fieldConceptURI;
    
    /**
     * fc is the field concept URI; both values are stored as given and never changed afterwards.
     */
    public DataRoleMetadata(long dataRoleId, String fc)
    {
        m_dataRoleId = dataRoleId;
        m_fieldConceptURI = fc;
    }
    
    public long getDataRoleId()
    {
        return m_dataRoleId;
    }

    public String getFieldConceptURI()
    {
        return m_fieldConceptURI;
    }
}

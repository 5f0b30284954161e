package com.elverel.search;

/**
 * Maps API Facets to a name of the ES field for downstream querying.
 */
public enum FacetField
{
    TAGS("tags"),
    PROJECTID("projectId"),
    OWNERID("ownerId"),
    CONNECTIONTYPE("connectionType");

    private String m_value;

    private FacetField(String value)
    {
        m_value = value;
    }

    /**
     * Returns the field name rather than the constant name, so string use yields "projectId", not
     * "PROJECTID".
     */
    public String toString()
    {
        return m_value;
    }
}

/*
 * Holds a data-source failure caused by bad credentials, a flag for whether it arose while
 * authoring, and a map of data-source attributes. Callers read these through getters, and the
 * attribute map can be replaced later through setDatasourceAttrs.
 */
package com.elverel.model.vizql.exception;

import com.elverel.nativeapi.exceptions.DataSourceException;

import java.util.HashMap;
import java.util.Map;

public class BadPasswordException extends VizqlException
{
    private DataSourceException m_exception;
    private boolean m_isAuthoring;
    private Map<String,String> m_datasourceAttrs;

    /**
     * Keeps the caller's map reference as is, so later changes to that map show through
     * getDatasourceAttrs.
     */
    public BadPasswordException(DataSourceException exception, boolean isAuthoring, Map<String, String> dsAttrs)
    {
        m_exception = exception;
        m_isAuthoring = isAuthoring;
        m_datasourceAttrs = dsAttrs;
    }

    public BadPasswordException(DataSourceException exception, boolean isAuthoring)
    {
        m_exception = exception;
        m_isAuthoring = isAuthoring;
        // Starts with an empty mutable map, so getDatasourceAttrs never returns null unless a null
        // map is set later.
        m_datasourceAttrs = new HashMap<String, String>();
    }

    public DataSourceException getDatasourceException()
    {
        return m_exception;
    }

    public boolean getIsAuthoring()
    {
        return m_isAuthoring;
    }

    public Map<String, String> getDatasourceAttrs()
    {
        return m_datasourceAttrs;
    }

    public void setDatasourceAttrs(Map<String, String> datasourceAttrs)
    {
        m_datasourceAttrs = datasourceAttrs;
    }
}

/*
 * Wraps a data-source exception for unsupported OAuth, together with an authoring flag. Through
 * IDataSourceExceptionWrapper it exposes only the type of that exception, because the exception
 * itself has no public getter.
 */
package com.elverel.model.vizql.exception.oauth;

import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.IDataSourceExceptionWrapper;

public class OAuthUnsupportedException extends VizqlException implements IDataSourceExceptionWrapper
{
    private DataSourceException m_dataSourceException;
    private boolean m_isAuthoring;

    public OAuthUnsupportedException(DataSourceException dataSourceException, boolean isAuthoring)
    {
        m_dataSourceException = dataSourceException;
        m_isAuthoring = isAuthoring;
    }

    private DataSourceException getDatasourceException()
    {
        return m_dataSourceException;
    }

    public boolean getIsAuthoring()
    {
        return m_isAuthoring;
    }

    /**
     * Reads the type from the wrapped exception, so this needs a non-null exception from the
     * constructor.
     */
    public DataSourceExceptionType getDataSourceExceptionType()
    {
        return getDatasourceException().getType();
    }
}

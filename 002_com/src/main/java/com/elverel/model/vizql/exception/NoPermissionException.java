/*
 * Carries a data-source exception as a permission failure and exposes it through
 * IDataSourceExceptionWrapper. Only the type of the wrapped exception leaves the class, because
 * its getter is private.
 */
package com.elverel.model.vizql.exception;

import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.IDataSourceExceptionWrapper;

public class NoPermissionException extends VizqlException implements IDataSourceExceptionWrapper
{
    private DataSourceException m_exception;

    public NoPermissionException(DataSourceException exception)
    {
        m_exception = exception;
    }

    private DataSourceException getDatasourceException()
    {
        return m_exception;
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

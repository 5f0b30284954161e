/*
 * Data source failure whose kind is always UnableToConnect. The longer constructor passes a null
 * type name, so getTypeName reports the kind's own name, and it copies the given attributes.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

import java.util.Map;

/**
 * The engine could not reach a data source.
 */
public class ConnectivityException extends DataSourceException {
    private static final long serialVersionUID = 1L;

    public ConnectivityException(String message) {
        super(message, DataSourceExceptionType.UnableToConnect);
    }

    public ConnectivityException(String message, IErrorInfo errorInfo, String dataSourceName,
                                 Map<String, String> attributes) {
        super(message, errorInfo, DataSourceExceptionType.UnableToConnect, null, dataSourceName, attributes);
    }
}

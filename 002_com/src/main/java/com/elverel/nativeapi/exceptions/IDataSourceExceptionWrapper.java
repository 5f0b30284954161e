package com.elverel.nativeapi.exceptions;

/**
 * Implemented by exceptions that stand for a data source failure of the engine.
 */
public interface IDataSourceExceptionWrapper {

    DataSourceExceptionType getDataSourceExceptionType();
}

package com.elverel.model.auditing.util;

import com.elverel.model.auditing.HistoricalEventFailureStatus;
import com.elverel.model.auditing.HistoricalEventService;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A remote failure status code is defined in HistoricalEventFailureStatus enum.
 */
public class RemoteFailureStatusCodeHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoteFailureStatusCodeHandler.class);

    /**
     * Gets the remote failure status code based on the DataSourceExceptionType name.
     * 
     * @param exceptionName the name of DataSourceExceptionType enum
     * @return the remote failure status code
     */
    public static HistoricalEventFailureStatus.FailureStatusCode convertDatasourceExceptionTypeNameToRemoteFailureStatusCode(
    		String exceptionName) {
    	
        // Some incoming names differ from the enum constant names, so they are mapped first to let
        // valueOf match.
        exceptionName = adjustTypeNameToEnumString(exceptionName);
        int exceptionType;
		try {
			// valueOf needs an exact, case-sensitive match. Only the ordinal is passed on, so
			// reordering DataSourceExceptionType constants changes the resulting status code.
			exceptionType = DataSourceExceptionType.valueOf(exceptionName).ordinal();
			return HistoricalEventService.convertDatasourceExceptionTypeToRemoteFailureStatusCode(exceptionType);
		} catch (IllegalArgumentException iae) {
			// An unmatched name yields DEFAULT_REMOTE_STATUS_CODE instead of failing. The name
			// logged is the adjusted one, not the caller's.
			LOGGER.error("Unable to convert type name {}", exceptionName);
			return HistoricalEventService.DEFAULT_REMOTE_STATUS_CODE;
		}
    }
    
    /**
     * Adjust the exception name to enum string if needed. 
     * 
     * @param exceptionName type name
     * @return adjust type name in order to match the DataSourceExceptionType enum string value
     */
    private static String adjustTypeNameToEnumString(String exceptionName) {
        // A null name throws NullPointerException here. The caller catches only
        // IllegalArgumentException, so that exception escapes.
        switch (exceptionName) {
            case "JavascriptFunctionUndefined":
                return "JSFunctionUndefined";
            case "Unknown":
                return "UnknownDataSourceException";
            case "OperationTimedOutByDataSource":
                return "OperationTimedOut";
            default:
                return exceptionName;
        }
    }

    /**
     * Get the DataSourceExceptionType name from its ordinal.
     * 
     * @param exceptionTypeValue DataSourceExceptionType ordinal
     * @return DataSourceExceptionType enum name
     */
    public static String getDataSourceExceptionTypeName(int exceptionTypeValue) {
    	return HistoricalEventService.getDataSourceExceptionTypeName(exceptionTypeValue);
    }
    
    /**
     * True only when the name maps to REMOTE_FEDERATED_ERROR. An unknown name is judged by the
     * default status code.
     */
    public static boolean isFederatedClientError(String errorTypeName){
		return HistoricalEventFailureStatus.FailureStatusCode.REMOTE_FEDERATED_ERROR == 
    		convertDatasourceExceptionTypeNameToRemoteFailureStatusCode(errorTypeName);
    }
}

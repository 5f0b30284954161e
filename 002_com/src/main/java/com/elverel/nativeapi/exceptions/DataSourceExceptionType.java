package com.elverel.nativeapi.exceptions;

/**
 * Kinds of data source failures the native engine reports. The ordinal is stored as a failure
 * status code, so constants are only ever added at the end.
 */
public enum DataSourceExceptionType {
    UnknownDataSourceException,
    BadPassword,
    Disconnect,
    UnknownColumn,
    QueryCompilation,
    NotFound,
    TableNotFound,
    ExpiredPassword,
    NoPassword,
    UnableToConnect,
    NoPermission,
    NoDriver,
    PathDoesNotExist,
    UnsupportedPlatform,
    FederatedError,
    InvalidSemiStructDataSchema,
    IntegratedAuthFailure,
    UnableToConnectToFile,
    IncompatibleDocumentVersion,
    WDCInvalidData,
    WDCAbortError,
    ApplicationTimeout,
    ThrottledException,
    CollationMismatch,
    JSFunctionUndefined,
    OperationTimedOut,
    DataServerUnavailable,
    DataServerNoAuth,
    DataSourceMustBePackagedInAnArchive,
    InvalidReplicationDate,
    BadOAuthCredentials,
    NoAssociatedCustomOAuthKey,
    OAuthFailure,
    OAuthConfigurationError,
    CustomOAuthNotConfigured,
    AccessTokenFailure,
    FileHasBeenDeletedFromCloudDrive,
    UnknownErrorType
}

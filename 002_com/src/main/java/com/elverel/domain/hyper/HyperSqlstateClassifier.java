/*
 * Builds one shared table that maps SQLSTATE codes to an error info pairing an error source
 * (client, system, content or needs-classification) with a status code. The private constructor
 * registers each pair through the inherited addOrUpdateErrorInformation, grouped by SQLSTATE
 * class. getInstance builds the table on its first call and hands back that same object on every
 * later call, so the constructor's registrations run once per holder of s_Instance.
 */
package com.elverel.domain.hyper;

import com.elverel.domain.exception.TableauErrorInfo;
import com.elverel.domain.hyper.error.BaseSqlstateClassifier;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

public final class HyperSqlstateClassifier extends BaseSqlstateClassifier {
    
    /**
     * Stays null until getInstance first runs, then holds the one instance that every later caller
     * receives.
     */
    private static HyperSqlstateClassifier s_Instance = null;

    /**
     * Private, so getInstance is the only way to create the table; super() runs first so the base
     * class is set up before any mapping is added.
     */
    private HyperSqlstateClassifier() {
        super();

        // Class 08 - Connection Exception
        addOrUpdateErrorInformation(Sqlstate.CONNECTION_EXCEPTION,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
        // A protocol violation is classed as a system-side internal error, while the general
        // connection exception above is a system-side invalid argument.
        addOrUpdateErrorInformation(Sqlstate.PROTOCOL_VIOLATION,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));

        // Class 0A - Feature Not Supported
        addOrUpdateErrorInformation(Sqlstate.FEATURE_NOT_SUPPORTED,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.UNIMPLEMENTED));

        // Class 25 - Invalid Transaction State
        addOrUpdateErrorInformation(Sqlstate.INVALID_TRANSACTION_STATE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        // Every transaction-state code in this group gets the same client-side invalid-argument
        // pair as its class code.
        addOrUpdateErrorInformation(Sqlstate.ACTIVE_SQL_TRANSACTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        addOrUpdateErrorInformation(Sqlstate.READ_ONLY_SQL_TRANSACTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        addOrUpdateErrorInformation(Sqlstate.NO_ACTIVE_SQL_TRANSACTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        addOrUpdateErrorInformation(Sqlstate.IN_FAILED_SQL_TRANSACTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));

        // Class 2B - Dependent Privilege Descriptors Still Exist
        addOrUpdateErrorInformation(Sqlstate.DEPENDENT_PRIVILEGE_DESCRIPTORS_STILL_EXIST,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));
        
        // Class 2BP  - Dependent Objects Still Exist
        addOrUpdateErrorInformation(Sqlstate.DEPENDENT_OBJECTS_STILL_EXIST,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION));

        // Class 3B - Savepoint Exception
        addOrUpdateErrorInformation(Sqlstate.SAVEPOINT_EXCEPTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        // Savepoint errors, like the serialization failure below, are treated as client-side
        // invalid arguments.
        addOrUpdateErrorInformation(Sqlstate.INVALID_SAVEPOINT_SPECIFICATION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));

        // Class 40 - Transaction Rollback
        addOrUpdateErrorInformation(Sqlstate.SERIALIZATION_FAILURE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));

        // Class 42 - Syntax Error or Access Rule Violation
        addOrUpdateErrorInformation(Sqlstate.INSUFFICIENT_PRIVILEGE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.PERMISSION_DENIED));

        // Class 53 - Insufficient Resources
        addOrUpdateErrorInformation(Sqlstate.INSUFFICIENT_RESOURCES,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.RESOURCE_EXHAUSTED));
        // Disk full and out of memory are system-side resource exhaustion, unlike the
        // configuration limit just below, which blames the client with the same status.
        addOrUpdateErrorInformation(Sqlstate.DISK_FULL,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.RESOURCE_EXHAUSTED));
        addOrUpdateErrorInformation(Sqlstate.OUT_OF_MEMORY,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.RESOURCE_EXHAUSTED));
        // Configuration and program limits are the client's resource exhaustion, so the same
        // status code can come with a different source.
        addOrUpdateErrorInformation(Sqlstate.CONFIGURATION_LIMIT_EXCEEDED,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.RESOURCE_EXHAUSTED));

        // Class 54 - Program Limit Exceeded
        addOrUpdateErrorInformation(Sqlstate.PROGRAM_LIMIT_EXCEEDED,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.RESOURCE_EXHAUSTED));

        // Lock not available and operator intervention
        addOrUpdateErrorInformation(Sqlstate.LOCK_NOT_AVAILABLE,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
        // Operator intervention gets no fixed source: it is marked as needing classification with
        // UNKNOWN status, as are INTERNAL_ERROR and HYPER_GENERAL_ERROR below.
        addOrUpdateErrorInformation(Sqlstate.OPERATOR_INTERVENTION,
                new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        // Crash shutdown and cannot-connect-now both map to system-side UNAVAILABLE, the same pair
        // used for lock not available.
        addOrUpdateErrorInformation(Sqlstate.CRASH_SHUTDOWN,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));
        addOrUpdateErrorInformation(Sqlstate.CANNOT_CONNECT_NOW,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));

        // Class 58 - System Error
        addOrUpdateErrorInformation(Sqlstate.SYSTEM_ERROR,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
        // I/O errors join SYSTEM_ERROR as system-side internal errors.
        addOrUpdateErrorInformation(Sqlstate.IO_ERROR,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));
        // An undefined file is the one class 58 code treated as a client-side NOT_FOUND rather
        // than a system-side internal error.
        addOrUpdateErrorInformation(Sqlstate.UNDEFINED_FILE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));

        // Class XX - Internal Error
        addOrUpdateErrorInformation(Sqlstate.INTERNAL_ERROR,
                new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        // Corrupted data is blamed on the content with DATA_LOSS; HYPER_DATA_PHYSICALLY_INVALID
        // further down gets the identical pair.
        addOrUpdateErrorInformation(Sqlstate.DATA_CORRUPTED,
                new TableauErrorInfo(TableauErrorSource.Content, TableauStatusCode.DATA_LOSS));

        // Class 08 - Invalid connection
        addOrUpdateErrorInformation(Sqlstate.CONNECTION_DOES_NOT_EXIST,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));      
        // A server refusing the connection is classed as a client-side invalid argument.
        addOrUpdateErrorInformation(Sqlstate.SQLSERVER_REJECTED_ESTABLISHMENT_OF_SQLCONNECTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        // A client unable to connect is the system's fault, marked UNAVAILABLE.
        addOrUpdateErrorInformation(Sqlstate.SQLCLIENT_UNABLE_TO_ESTABLISH_SQLCONNECTION,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNAVAILABLE));

        // Class 22 - Data Exception
        addOrUpdateErrorInformation(Sqlstate.DATA_EXCEPTION,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));

        // Hyper's routing failure
        addOrUpdateErrorInformation(Sqlstate.HYPER_ROUTING_FAILURE,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.INTERNAL));

        // Hyper-specific exceptions
        addOrUpdateErrorInformation(Sqlstate.HYPER_TIME_LIMIT_EXCEEDED,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.RESOURCE_EXHAUSTED));
        // The engine-wide memory limit is attributed to the system, while the per-session limit
        // below is attributed to the client; both report RESOURCE_EXHAUSTED.
        addOrUpdateErrorInformation(Sqlstate.HYPER_MEMORY_LIMIT_EXCEEDED,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.RESOURCE_EXHAUSTED));
        addOrUpdateErrorInformation(Sqlstate.HYPER_SESSION_MEMORY_LIMIT_EXCEEDED,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.RESOURCE_EXHAUSTED));
        addOrUpdateErrorInformation(Sqlstate.HYPER_VALUE_TOO_LARGE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        // A missing storage resource is a client-side NOT_FOUND, matching UNDEFINED_FILE.
        addOrUpdateErrorInformation(Sqlstate.HYPER_UNDEFINED_STORAGE_RESOURCE,
                new TableauErrorInfo(TableauErrorSource.Client, TableauStatusCode.NOT_FOUND));
        addOrUpdateErrorInformation(Sqlstate.HYPER_GENERAL_ERROR,
                new TableauErrorInfo(TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        // Unlike HYPER_TIME_LIMIT_EXCEEDED, a client-side RESOURCE_EXHAUSTED, an expired timeout
        // is a system-side DEADLINE_EXCEEDED.
        addOrUpdateErrorInformation(Sqlstate.HYPER_TIMEOUT_EXPIRED,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.DEADLINE_EXCEEDED));
        // An unsupported service version is treated as a system-side UNIMPLEMENTED, whereas
        // FEATURE_NOT_SUPPORTED is client-side.
        addOrUpdateErrorInformation(Sqlstate.HYPER_UNSUPPORTED_HYPER_SERVICE_VERSION,
                new TableauErrorInfo(TableauErrorSource.System, TableauStatusCode.UNIMPLEMENTED));
        addOrUpdateErrorInformation(Sqlstate.HYPER_DATA_PHYSICALLY_INVALID,
                new TableauErrorInfo(TableauErrorSource.Content, TableauStatusCode.DATA_LOSS));
    }
    
    /**
     * The first call runs the constructor and stores the result in s_Instance; every later call
     * skips construction and returns the stored object.
     */
    public static HyperSqlstateClassifier getInstance() {
        if (s_Instance == null) {
            s_Instance = new HyperSqlstateClassifier();
        }
        return s_Instance;
    }

}

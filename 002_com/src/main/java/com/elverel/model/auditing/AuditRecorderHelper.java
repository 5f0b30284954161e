/*
 * Turns a failed job's exception into an audit failure status, and finds the data connection the
 * failure belongs to where it can. getConnection picks a lookup by exception kind. A
 * DataSourceException is matched by owner and the data source name it carries. A lock exception
 * takes the first connection of the workbook or datasource. Any other exception gets no
 * connection. getFailureStatus derives a code and a message from the same exception, applies a
 * connectionless-workbook override, then a default code, so it expects the connection that
 * getConnection returned.
 */
package com.elverel.model.auditing;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.exceptions.WDCNotWhiteListedException;
import com.elverel.model.auditing.HistoricalEventFailureStatus.FailureStatusCode;
import com.elverel.model.workgroup.service.JobSuspendedException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;

import java.util.List;
import java.util.Map;

import javax.persistence.OptimisticLockException;
import javax.persistence.PessimisticLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AuditRecorderHelper
{
    /**
     * Compared case-sensitively with the objectType argument; only these two values select a
     * lookup for lock failures, and only TYPE_WORKBOOK triggers the connectionless override.
     */
    static final String TYPE_WORKBOOK = "Workbook";
    static final String TYPE_DATASOURCE = "Datasource";

    @Autowired
    private IDataConnectionDao m_dataConnectionDao;

    @Autowired
    private ILocalizedStrings m_localizedStrings;

    @Autowired
    private IInternationalizationService m_i18nService;

    private final Logger m_logger = LoggerFactory.getLogger(AuditRecorderHelper.class);

    /**
     * Applied by getFailureStatus only after every other rule has left the code null.
     */
    private final HistoricalEventFailureStatus.FailureStatusCode m_defaultStatusCode =
            HistoricalEventFailureStatus.FailureStatusCode.UNKNOWN_ERROR;

    /**
     * A DataSourceExceptionType without an entry here yields null from get, which later becomes
     * the connectionless or default code. Guava's builder rejects a repeated key when build runs,
     * so a duplicate entry makes construction of this bean fail.
     */
    private final Map<DataSourceExceptionType, HistoricalEventFailureStatus.FailureStatusCode> m_statusCodeLookup =
            new ImmutableMap.Builder<DataSourceExceptionType, HistoricalEventFailureStatus.FailureStatusCode>()
            .put(DataSourceExceptionType.AccessTokenFailure, HistoricalEventFailureStatus.FailureStatusCode.ACCESS_TOKEN_FAILURE)
            .put(DataSourceExceptionType.BadPassword, HistoricalEventFailureStatus.FailureStatusCode.INCORRECT_PASSWORD)
            .put(DataSourceExceptionType.Disconnect, HistoricalEventFailureStatus.FailureStatusCode.DISCONNECT)
            .put(DataSourceExceptionType.ExpiredPassword, HistoricalEventFailureStatus.FailureStatusCode.EXPIRED_PASSWORD)
            .put(DataSourceExceptionType.FederatedError, HistoricalEventFailureStatus.FailureStatusCode.FEDERATED_ERROR)
            .put(DataSourceExceptionType.IncompatibleDocumentVersion, HistoricalEventFailureStatus.FailureStatusCode.REMOTE_INCOMPATIBLE_DOCUMENT_VERSION)
            .put(DataSourceExceptionType.InvalidReplicationDate, HistoricalEventFailureStatus.FailureStatusCode.INVALID_REPLICATION_DATE)
            .put(DataSourceExceptionType.InvalidSemiStructDataSchema, HistoricalEventFailureStatus.FailureStatusCode.INVALID_SEMI_STRUCT_DATA_SCHEMA)
            .put(DataSourceExceptionType.IntegratedAuthFailure, HistoricalEventFailureStatus.FailureStatusCode.INTEGRATED_AUTH_FAILURE)
            .put(DataSourceExceptionType.NoDriver, HistoricalEventFailureStatus.FailureStatusCode.NO_DRIVER)
            .put(DataSourceExceptionType.NoPassword, HistoricalEventFailureStatus.FailureStatusCode.NO_PASSWORD)
            .put(DataSourceExceptionType.NoPermission, HistoricalEventFailureStatus.FailureStatusCode.INSUFFICIENT_PERMISSIONS)
            .put(DataSourceExceptionType.NotFound, HistoricalEventFailureStatus.FailureStatusCode.NOT_FOUND)
            .put(DataSourceExceptionType.OAuthConfigurationError, HistoricalEventFailureStatus.FailureStatusCode.OAUTH_CONFIGURATION_ERROR)
            .put(DataSourceExceptionType.PathDoesNotExist, HistoricalEventFailureStatus.FailureStatusCode.INVALID_FILE_PATH)
            .put(DataSourceExceptionType.QueryCompilation, HistoricalEventFailureStatus.FailureStatusCode.QUERY_COMPILATION)
            .put(DataSourceExceptionType.TableNotFound, HistoricalEventFailureStatus.FailureStatusCode.TABLE_NOT_FOUND)
            .put(DataSourceExceptionType.UnableToConnect, HistoricalEventFailureStatus.FailureStatusCode.CONNECTION_FAILURE)
            .put(DataSourceExceptionType.UnableToConnectToFile, HistoricalEventFailureStatus.FailureStatusCode.UNABLE_TO_CONNECT_TO_FILE)
            .put(DataSourceExceptionType.UnknownDataSourceException, HistoricalEventFailureStatus.FailureStatusCode.REMOTE_UNKNOWN_DATA_SOURCE_ERROR)
            .put(DataSourceExceptionType.UnknownColumn, HistoricalEventFailureStatus.FailureStatusCode.UNKNOWN_COLUMN)
            .put(DataSourceExceptionType.UnsupportedPlatform, HistoricalEventFailureStatus.FailureStatusCode.UNSUPPORTED_PLATFORM)
            .put(DataSourceExceptionType.WDCAbortError, HistoricalEventFailureStatus.FailureStatusCode.REMOTE_WDC_ABORT_ERROR)
            .build();

    @VisibleForTesting
    public FailureStatusCode getStatusCode(DataSourceException dse)
    {
        // Returns null for any type not listed in the map; callers handle that rather than
        // receiving UNKNOWN_ERROR here.
        return m_statusCodeLookup.get(dse.getType());
    }

    /*
     * Attempt to find an IDataConnection object that matches the failing job.
     */
    @VisibleForTesting
    public DataConnection getConnection(String objectType, int objectId, Exception exc)
    {
        // Try to find a connection match. If there is no match, we pass null in
        // it's place.
        DataConnection connection = null;

        // Exceptions of any other kind, and a null exc, leave the result null because instanceof
        // is false for them.
        if (exc instanceof DataSourceException) {
            connection = getConnectionDataSourceException(objectType, objectId, (DataSourceException) exc);
        } else if (exc instanceof OptimisticLockException || exc instanceof PessimisticLockException) {
            connection = getConnectionOptimisticLockException(objectType, objectId);
        }

        return connection;
    }

    /*
     * Attempt to find an IDataConnection object that matches the DataSourceException
     * context. We use the handy information contained in the exception to search 
     * for a corresponding IDataConnection.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    public DataConnection getConnectionDataSourceException(String objectType, int objectId, DataSourceException dse)
    {
        // valueOf needs objectType to equal an OwnerType constant name exactly; a null throws
        // NullPointerException and an unknown name throws IllegalArgumentException, since this
        // path does no null check.
        IDataConnection.OwnerType ownerType = IDataConnection.OwnerType.valueOf(objectType);

        // Whatever the DAO returns for this owner and the name carried in the exception, including
        // null when nothing matches, is passed straight back.
        DataConnection connection = m_dataConnectionDao.findByOwnerAndName(
                ownerType, objectId, dse.getDataSourceName());

        return connection;
    }

    /*
     * Try to find a connection match for lock exceptions. The connection must
     * belong to the same object that the job ran on.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @VisibleForTesting
    public DataConnection getConnectionOptimisticLockException(String objectType, int objectId)
    {
        // A null type is logged and yields no connection instead of failing on equals below.
        if (objectType == null) {
            m_logger.warn("Null object type");
            return null;
        }

        // Take the first connection found for the workbook or datasource.
        if (objectType.equals(TYPE_WORKBOOK)) {
            List<DataConnection> dataConnections = m_dataConnectionDao.findByWorkbookId(objectId);
            if (!dataConnections.isEmpty()) {
                // A lock conflict names no connection, so any connection of the object is
                // accepted; which one comes first depends on the DAO's ordering.
                return dataConnections.get(0);
            }
        } else if (objectType.equals(TYPE_DATASOURCE)) {
            List<DataConnection> dataConnections = m_dataConnectionDao.findByDatasourceId(objectId);
            if (!dataConnections.isEmpty()) {
                return dataConnections.get(0);
            }
        }

        // Reached for an empty list or any other object type, e.g. "workbook" in lower case.
        return null;
    }

    /*
     * Execute the db query to locate a single data connection by id. 
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    DataConnection getConnectionById(final Integer id)
    {
        // Short-circuits before the DAO so a null id never reaches findById.
        if (id == null) {
            return null;
        }

        return m_dataConnectionDao.findById(id);
    }

    @VisibleForTesting
    public HistoricalEventFailureStatus getFailureStatus(String objectType, DataConnection connection, Exception exc)
    {
        // Code and message are derived independently, so overriding the code below never changes
        // the message.
        FailureStatusCode statusCode = getStatusCodeFromException(exc);
        String message = getFailureMessageFromException(exc);

        // In the case where the job failed but no DataConnection was found,
        // use the connectionless workbook error code.
        if (connection == null && objectType != null && objectType.equals(TYPE_WORKBOOK)
                && !(exc instanceof JobSuspendedException)
                && !(exc instanceof WDCNotWhiteListedException)
                && statusCode != HistoricalEventFailureStatus.FailureStatusCode.UNSUPPORTED_PLATFORM) {
            // Example: a workbook job failing with an IllegalStateException and no connection gets
            // a null code, which becomes CONNECTIONLESS_WORKBOOK_ERROR here, while the same
            // failure on a Datasource falls through to UNKNOWN_ERROR. Lock and JobPausedException
            // failures are not excluded, so a workbook without connections reports this code while
            // keeping the text "overlapping schedules".
            statusCode = HistoricalEventFailureStatus.FailureStatusCode.CONNECTIONLESS_WORKBOOK_ERROR;
        }

        // Because this runs after the override, the default only fires when a connection was found
        // or the object is not a workbook.
        if (statusCode == null) {
            statusCode = m_defaultStatusCode;
        }

        HistoricalEventFailureStatus status = new HistoricalEventFailureStatus(statusCode, message);

        return status;
    }

    private FailureStatusCode getStatusCodeFromException(Exception exc)
    {
        FailureStatusCode statusCode = null;
        // The first matching branch wins, so order only matters for an exception that is an
        // instance of more than one listed type. Unlisted exceptions return null.
        if (exc instanceof DataSourceException) {
            statusCode = getStatusCode((DataSourceException) exc);
        } else if (exc instanceof OptimisticLockException
                || exc instanceof PessimisticLockException) {
            statusCode = HistoricalEventFailureStatus.FailureStatusCode.OVERLAPPING_SCHEDULES;
        } else if (exc instanceof WDCNotWhiteListedException) {
            statusCode = HistoricalEventFailureStatus.FailureStatusCode.CONNECTION_NOT_WHITELISTED;
        } else if (exc instanceof JobSuspendedException) {
            statusCode = HistoricalEventFailureStatus.FailureStatusCode.HISTORICAL_JOB_FAILURE;
        } else if (exc instanceof JobPausedException) {
            statusCode = HistoricalEventFailureStatus.FailureStatusCode.EXTRACT_REFRESH_PAUSED_FAILURE;
        }
        return statusCode;
    }

    private String getFailureMessageFromException(Exception exc)
    {
        String message = exc.getMessage();

        if (message == null || message.isEmpty()) {
            // For example, a bare IllegalStateException gives "Internal Server error: class
            // java.lang.IllegalStateException", since Class.toString prefixes "class ".
            message = "Internal Server error: " + exc.getClass().toString();
        }

        // Override the message for overlapping schedules
        if (exc instanceof OptimisticLockException || exc instanceof PessimisticLockException) {
            // Lock and allow-list failures replace even a non-empty exception message.
            message = "overlapping schedules";
        } else if (exc instanceof WDCNotWhiteListedException) {
            // The text comes from the localized string table in the default language reported by
            // the internationalization service.
            message = m_localizedStrings.get("audit.errors.wdc_not_allowlisted", m_i18nService.getDefaultLanguage());
        } else if (exc instanceof JobSuspendedException) {
            try {
                // This will throw if this is not a HistoricalEvent error.
                HistoricalEventFailureStatus failureStatus = HistoricalEventFailureStatus.parseDetails(message);
                // Only a nested status whose code is HISTORICAL_JOB_FAILURE unwraps its inner
                // message; any other parsed code leaves the original text in place.
                if (failureStatus.getStatusCode() == HistoricalEventFailureStatus.FailureStatusCode.HISTORICAL_JOB_FAILURE) {
                    message = failureStatus.getMessage();
                }
            } catch (IllegalArgumentException ex) {
                // A message that does not parse, including the fallback text built above, is kept
                // as is and noted only at debug level.
                m_logger.debug("Did not find a nested HistoricalEvent: " + ex.getMessage());
            }
        }

        return message;
    }
}

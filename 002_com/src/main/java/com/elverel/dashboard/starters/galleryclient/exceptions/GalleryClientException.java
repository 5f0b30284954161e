package com.elverel.dashboard.starters.galleryclient.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * Gallery Client Exception that implements IStatusException to give its
 * callers a callback to the status object containing info on how it relates
 * back to the Tableau server framework.
 */
public class GalleryClientException extends Exception implements IStatusException {

    // Set default values for error code and source in case no value was
    // specified by the caller.
    private static final int DEFAULT_ERROR_CODE = 1831762725;

    private static final TableauErrorSource DEFAULT_ERROR_SOURCE = TableauErrorSource.System;

    private static final TableauStatusCode DEFAULT_STATUS_CODE = TableauStatusCode.UNKNOWN;

    /**
     * Set in every constructor. It is null only if a caller passes null.
     */
    private ServerStatusInfo m_serverStatusInfo;

    /**
     * Basic constructor for simply wrapping up an exception that may be
     * caused by a problem in the gallery.
     * @param cause The original exception that we are wrapping up.
     */
    public GalleryClientException(Throwable cause) {
        // Exception(Throwable) sets the message to cause.toString() when the cause is non-null.
        // The default status info ensures getServerStatusInfo is non-null.
        super(cause);

        // Creates a status object with default values.
        m_serverStatusInfo = setServerStatusInfo(
                new TableauErrorCode(DEFAULT_ERROR_CODE),
                DEFAULT_ERROR_SOURCE,
                DEFAULT_STATUS_CODE);
    }

    /**
     * Constructor for supplying an error message.
     * @param message Message on the issue.
     */
    public GalleryClientException(String message) {
        // getCause() is null for this constructor. The status info again falls back to the
        // defaults.
        super(message);

        // Creates a status object with default values.
        m_serverStatusInfo = setServerStatusInfo(
                new TableauErrorCode(DEFAULT_ERROR_CODE),
                DEFAULT_ERROR_SOURCE,
                DEFAULT_STATUS_CODE);
    }

    /**
     * Constructor for supplying a ServerStatusInfo for explicitly mapping
     * the significance of the exception.
     * @param serverStatusInfo Object that details where the error lies.
     */
    public GalleryClientException(ServerStatusInfo serverStatusInfo) {
        // Pass through.
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Constructor for supplying an error message.
     * Can be used when wrapping an exception caused by a problem in the
     * gallery.
     * @param message Message on the issue.
     * @param cause The original exception that we are wrapping up.
     * @param serverStatusInfo Object that details where the error lies.
     */
    public GalleryClientException(String message, Throwable cause, ServerStatusInfo serverStatusInfo) {
        // Both the message and the cause are kept, so getMessage returns this message, not the
        // cause's text.
        super(message, cause);

        // Stored as given with no default substituted, so passing null makes getServerStatusInfo
        // return null.
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Constructor for supplying an error message and explicit error source
     * and status code mapping.
     * @param message Message on the issue.
     * @param serverStatusInfo Object that details where the error lies.
     */
    public GalleryClientException(String message, ServerStatusInfo serverStatusInfo) {
        super(message);

        // Stored as given with no default substituted. The cause stays null.
        m_serverStatusInfo = serverStatusInfo;
    }

    /**
     * Get the member 'serverStatusInfo', which maps this exception to a
     * specific entry in the Tableau Server framework.
     */
    @Override
    public ServerStatusInfo getServerStatusInfo() {
        // Never null for the Throwable-only and String-only constructors. Otherwise it is whatever
        // the caller supplied.
        return m_serverStatusInfo;
    }

    /**
     * Handle creating a new (required) ServerStatusInfo object for the
     * exception. The ServerStatusInfo maps the exception to a unique status
     * entry in the Tableau Server framework.
     */
    private ServerStatusInfo setServerStatusInfo(TableauErrorCode errorCode, TableauErrorSource errorSource,
                                                 TableauStatusCode statusCode) {
        // Despite its name, this only builds and returns a new object. The constructors assign the
        // result to the field themselves.
        ServerStatusInfo serverStatusObject = new ServerStatusInfo(errorCode, errorSource, statusCode);

        return serverStatusObject;
    }

}

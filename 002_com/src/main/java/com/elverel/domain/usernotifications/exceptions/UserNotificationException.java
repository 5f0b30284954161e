package com.elverel.domain.usernotifications.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.UUID;

/**
 * Base exception type for the User Notifications service.
 */
public class UserNotificationException
  extends RuntimeException
  implements IStatusException
{
    /**
     * Fixed throw code shared by every status that getServerStatusInfo builds when none was passed
     * in, including for all subclasses.
     */
    private static final int USER_NOTIFICATIONS_EXCEPTION_THROW_CODE = -1156881930;
    private UUID m_notificationLuid;
    private ServerStatusInfo m_serverStatusInfo;
    /**
     * Defaults for the built status. The with* methods change them, but only a call made before
     * getServerStatusInfo first runs has any effect.
     */
    TableauErrorSource m_errorSource = TableauErrorSource.System;
    TableauStatusCode m_statusCode = TableauStatusCode.UNKNOWN;

    public UserNotificationException(final String message) {
        super(message);
    }

    public UserNotificationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UserNotificationException(final String message, final UUID notificationLuid) {
        super(message);
        m_notificationLuid = notificationLuid;
    }

    public UserNotificationException(final String message, final ServerStatusInfo serverStatusInfo) {
        super(message);
        m_serverStatusInfo = serverStatusInfo;
    }

    public UserNotificationException(final String message, final UUID notificationLuid, final ServerStatusInfo serverStatusInfo) {
        // Java needs this(...) as the first statement, so the LUID is set after delegating.
        this(message, serverStatusInfo);
        m_notificationLuid = notificationLuid;
    }

    public UserNotificationException(final String message, final UUID notificationLuid, final Throwable cause) {
        this(message, cause);
        m_notificationLuid = notificationLuid;
    }

    public UserNotificationException(final String message, final ServerStatusInfo serverStatusInfo, final Throwable cause) {
        this(message, cause);
        m_serverStatusInfo = serverStatusInfo;
    }

    public UserNotificationException(final String message, final UUID notificationLuid, final ServerStatusInfo serverStatusInfo, final Throwable cause) {
        this(message, cause);
        m_serverStatusInfo = serverStatusInfo;
        m_notificationLuid = notificationLuid;
    }

    public UUID getNotificationLuid() {
        return m_notificationLuid;
    }

    /**
     * Retrieve the {@link ServerStatusInfo} associated with this exception.
     * The default implementation returns the status information explicitly provided
     * in the constructor if present, or returns a minimal representation of the
     * error condition based on the throw codes, error sources and status codes.
     *
     * @return status information object representation of this error condition
     */
    public ServerStatusInfo getServerStatusInfo() {
        // The status is built once and cached. After the first call, withTableauErrorSource and
        // withTableauStatusCode no longer change the returned value. A status passed to a
        // constructor is returned unchanged, whatever the error source or status code.
        if (m_serverStatusInfo == null) {
            m_serverStatusInfo = new ServerStatusInfo(new TableauErrorCode(USER_NOTIFICATIONS_EXCEPTION_THROW_CODE), m_errorSource, m_statusCode);
        }
        return m_serverStatusInfo;
    }

    /**
     * Set the error source of this error.
     * @param errorSource error source of this error
     * @return the error itself
     */
    public UserNotificationException withTableauErrorSource(final TableauErrorSource errorSource) {
        // Returns this for chaining, as in new
        // UserNotificationException(msg).withTableauErrorSource(source).
        m_errorSource = errorSource;
        return this;
    }

    /**
     * Set the status code of this error.
     * @param statusCode status code of this error
     * @return the error itself
     */
    public UserNotificationException withTableauStatusCode(final TableauStatusCode statusCode) {
        m_statusCode = statusCode;
        return this;
    }
}

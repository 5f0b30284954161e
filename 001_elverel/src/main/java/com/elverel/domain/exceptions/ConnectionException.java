package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;

/**
 * A check of a data connection failed. Names the connection, the kind of failure the data engine
 * reported and the connection's (keychain) attributes, so that the caller can show or retry it.
 */
public class ConnectionException extends DomainException implements IStatusException {
    private final String m_name;
    private final String m_type;
    private final Map<String, String> m_connectionAttributes;
    private final TableauErrorSource m_errorSource;
    private final TableauStatusCode m_statusCode;

    public ConnectionException(IErrorCode error, String name, String type, Map<String, String> connectionAttributes,
                               String message) {
        this(error, name, type, connectionAttributes, message, TableauErrorSource.NeedsClassification,
             TableauStatusCode.UNKNOWN);
    }

    public ConnectionException(IErrorCode error, String name, String type, Map<String, String> connectionAttributes,
                               String message, TableauErrorSource errorSource, TableauStatusCode statusCode) {
        super(error, message);
        m_name = name;
        m_type = type;
        m_connectionAttributes = connectionAttributes;
        m_errorSource = errorSource;
        m_statusCode = statusCode;
    }

    /** The name of the connection, empty or null when it is not known. */
    public String getName() {
        return m_name;
    }

    /** The name of the kind of failure, e.g. "TimeoutException". */
    public String getType() {
        return m_type;
    }

    public Map<String, String> getConnectionAttributes() {
        return m_connectionAttributes;
    }

    public TableauErrorSource getErrorSource() {
        return m_errorSource;
    }

    public TableauStatusCode getStatusCode() {
        return m_statusCode;
    }

    @Override
    public ServerStatusInfo getServerStatusInfo() {
        IErrorCode errorCode = getErrorCode();
        return new ServerStatusInfo(new TableauErrorCode(errorCode == null ? 0 : errorCode.getErrorCode()),
                                    m_errorSource, m_statusCode);
    }
}

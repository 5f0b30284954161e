package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;

/**
 * A check of a data connection failed because its credentials are wrong or missing.
 */
public class ConnectionAuthenticationException extends ConnectionException {
    private final String m_userName;
    private final boolean m_oauth;

    public ConnectionAuthenticationException(IErrorCode error, String name, String type,
                                             Map<String, String> connectionAttributes, String message,
                                             String userName, boolean oauth) {
        super(error, name, type, connectionAttributes, message, TableauErrorSource.Client,
              TableauStatusCode.UNAUTHENTICATED);
        m_userName = userName;
        m_oauth = oauth;
    }

    /** The user name the connection tried, if the data engine reported one. */
    public String getDefaultUsername() {
        return m_userName;
    }

    /** Whether the connection signs in through OAuth. */
    public boolean isOAuthConnection() {
        return m_oauth;
    }
}

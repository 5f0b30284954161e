package com.elverel.domain.exceptions;

import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Map;

/**
 * A check of a data connection failed because its OAuth access token could not be obtained.
 */
public class ConnectionOAuthException extends ConnectionException {
    private final String m_userName;

    public ConnectionOAuthException(IErrorCode error, String name, String type,
                                    Map<String, String> connectionAttributes, String message, String userName) {
        super(error, name, type, connectionAttributes, message, TableauErrorSource.Client,
              TableauStatusCode.UNAUTHENTICATED);
        m_userName = userName;
    }

    /** The user name the connection tried, if the data engine reported one. */
    public String getDefaultUsername() {
        return m_userName;
    }
}

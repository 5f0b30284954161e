/*
 * Holds the outcome of adding one OAuth client: the stored id, and an error message that is empty
 * on success. The service reports a failure with id -1.
 */
package com.elverel.domain.oauthconnections;

public class AddOAuthClientResult implements IAddOAuthClientResult {
    private final int m_id;
    private final String m_errorMessage;

    public AddOAuthClientResult(int id) {
        m_id = id;
        m_errorMessage = "";
    }

    public AddOAuthClientResult(int id, String errorMessage) {
        m_id = id;
        m_errorMessage = errorMessage;
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public String getErrorMessage() {
        return m_errorMessage;
    }
}

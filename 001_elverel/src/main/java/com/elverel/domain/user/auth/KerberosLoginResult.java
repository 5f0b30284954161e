package com.elverel.domain.user.auth;

/**
 * The outcome of a Kerberos sign-in: the result for the caller and the output token the server
 * sends back to complete mutual authentication (null when there is none).
 */
public class KerberosLoginResult<T> {
    private final T m_result;
    private final String m_outputToken;

    public KerberosLoginResult(T result, String outputToken) {
        m_result = result;
        m_outputToken = outputToken;
    }

    public T getResult() {
        return m_result;
    }

    public String getOutputToken() {
        return m_outputToken;
    }
}

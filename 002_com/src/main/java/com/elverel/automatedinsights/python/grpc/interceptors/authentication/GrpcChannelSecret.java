package com.elverel.automatedinsights.python.grpc.interceptors.authentication;

/**
 * Value class that stores the shared secrets which will be used for gRPC in/out calls
 */
public class GrpcChannelSecret {
    /**
     * Request and response passwords are kept separately, stored as given, with no null or blank
     * checks.
     */
    private final String m_requestPassword;
    private final String m_responsePassword;

    public GrpcChannelSecret(String requestPassword, String responsePassword) {
        m_requestPassword = requestPassword;
        m_responsePassword = responsePassword;
    }

    public String getRequestPassword() { return m_requestPassword; }
    public String getResponsePassword() { return m_responsePassword; }
}

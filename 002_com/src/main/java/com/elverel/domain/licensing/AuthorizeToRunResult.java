package com.elverel.domain.licensing;

/**
 * The answer to a request for authorization to run: the request record with the authorization
 * data issued, if any.
 */
public class AuthorizeToRunResult extends AuthorizationToRunDTO {

    private final boolean m_authorized;

    /** The answer that issues nothing: no authorization data. */
    public static AuthorizeToRunResult refused(AuthorizationToRunDTO request) {
        return new AuthorizeToRunResult(request);
    }

    private AuthorizeToRunResult(AuthorizationToRunDTO request) {
        super(request);
        m_authorized = false;
    }

    /** Whether authorization data was issued. */
    public boolean isAuthorized() {
        return m_authorized;
    }
}

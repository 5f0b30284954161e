package com.elverel.domain.user;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

/**
 * One per HTTP request (a scoped proxy), so the user never outlives its request.
 */
@Component
@RequestScope
public class AuthenticatedRequestContext implements IAuthenticatedRequestContext {
    private IAuthenticatedUser m_authenticatedUser;

    @Override
    public void setAuthenticatedUser(IAuthenticatedUser authenticatedUser) {
        m_authenticatedUser = authenticatedUser;
    }

    @Override
    public IAuthenticatedUser getAuthenticatedUser() {
        return m_authenticatedUser;
    }
}

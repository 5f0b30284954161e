package com.elverel.api.webclient.remoting;

/**
 * Provides the authenticated user from a call context to web client calls that have an in parameter of IAuthenticatedUser type.
 */
class AuthenticatedUserParameterProvider implements IParameterProvider
{
    @Override
    public Object getParameter(HttpCallContext callContext)
    {
        // Null for guest calls; the interceptor lets that through only on methods marked
        // @AllowGuest.
        return callContext.getUser();
    }
}

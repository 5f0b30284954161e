/*
 * Holds the arguments of one enableDataAlertsForSites call. run passes the four state slots in
 * order to enableDataAlertsForSitesBody. It returns null, since that body is void and the caller
 * discards the aspect's result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class EnableDataAlertsForSitesClosure extends AroundClosure
{
    public EnableDataAlertsForSitesClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        WebClientDataAlertAppService.enableDataAlertsForSitesBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (List)state[2],
                (JoinPoint)state[3]);
        return null;
    }
}

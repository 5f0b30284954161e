/*
 * Holds the arguments of one checkIfUserCanReceiveDataAlert call. run casts the five state slots
 * back to service, user, context, user id string and join point, then calls the void body. It
 * returns null because the check reports its outcome only by throwing.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CheckIfUserCanReceiveDataAlertClosure extends AroundClosure
{
    public CheckIfUserCanReceiveDataAlertClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        WebClientDataAlertAppService.checkIfUserCanReceiveDataAlertBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (AssociatedContent)state[2],
                (String)state[3],
                (JoinPoint)state[4]);
        return null;
    }
}

/*
 * Holds the arguments of one updateDataAlert call in eleven state slots that match
 * updateDataAlertBody's parameters in order, with the join point last. run casts each slot and
 * calls the void body. It returns null, which the caller ignores.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class UpdateDataAlertClosure extends AroundClosure
{
    public UpdateDataAlertClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        WebClientDataAlertAppService.updateDataAlertBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (String)state[2],
                (String)state[3],
                (String)state[4],
                (String)state[5],
                (Integer)state[6],
                (List)state[7],
                (List)state[8],
                (Boolean)state[9],
                (JoinPoint)state[10]);
        return null;
    }
}

/*
 * Holds the arguments of one createDataAlert call in an eleven-slot state array, with the service
 * first and the join point last. run casts each slot to the matching body parameter in order and
 * returns the CreateResultViewModel from createDataAlertBody. The slot order here and in the
 * caller must therefore agree.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class CreateDataAlertClosure extends AroundClosure
{
    public CreateDataAlertClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.createDataAlertBody((WebClientDataAlertAppService)state[0], (IAuthenticatedUser)state[1],
                (String)state[2],
                (String)state[3],
                (AssociatedContent)state[4],
                (String)state[5],
                (List)state[6],
                (Integer)state[7],
                (String)state[8],
                (Boolean)state[9],
                (JoinPoint)state[10]);
    }
}

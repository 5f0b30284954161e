/*
 * Holds the arguments of one getUsersForDataAlert call. run casts seven state slots, service first
 * and join point last, to the body's parameters in order. It returns the raw UserListViewModel,
 * which the caller then casts to its parameterized type.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public final class GetUsersForDataAlertClosure extends AroundClosure
{
    public GetUsersForDataAlertClosure(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = super.state;
        return WebClientDataAlertAppService.getUsersForDataAlertBody((WebClientDataAlertAppService)state[0],
                (IAuthenticatedUser)state[1],
                (String)state[2],
                (PagingParams)state[3],
                (FilterParams)state[4],
                (List)state[5],
                (JoinPoint)state[6]);
    }
}

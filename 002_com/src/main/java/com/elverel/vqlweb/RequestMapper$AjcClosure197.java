/*
 * Replays a captured call to RequestMapper.handleConnectivityException_aroundBody196 as an AspectJ
 * AroundClosure whose stored state array supplies every argument.
 */
package com.elverel.vqlweb;

import com.elverel.nativeapi.exceptions.ConnectivityException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure197
extends AroundClosure {
    public RequestMapper$AjcClosure197(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // The run parameter is ignored; slots 0 to 4 must be mapper, ConnectivityException,
        // request, response and JoinPoint. The handler is void, so run returns null.
        RequestMapper.handleConnectivityException_aroundBody196((RequestMapper)objectArray[0], (ConnectivityException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

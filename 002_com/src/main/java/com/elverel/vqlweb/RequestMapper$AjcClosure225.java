/*
 * Replays a captured call to RequestMapper.handleClientException_aroundBody224 as an AspectJ
 * AroundClosure that returns the handler's result.
 */
package com.elverel.vqlweb;

import com.vallalor.microservices.status.client.ClientException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure225
extends AroundClosure {
    public RequestMapper$AjcClosure225(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slots 0 to 4 are mapper, ClientException, request, response and JoinPoint; any other
        // order fails the casts, and the parameter of run is ignored.
        return RequestMapper.handleClientException_aroundBody224((RequestMapper)objectArray[0], (ClientException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

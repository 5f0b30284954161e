/*
 * Replays a captured call to
 * RequestMapper.handleMissingServletRequestParameterException_aroundBody204 as an AspectJ
 * AroundClosure, returning that handler's result to the caller of run.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.bind.MissingServletRequestParameterException;

public class RequestMapper$AjcClosure205
extends AroundClosure {
    public RequestMapper$AjcClosure205(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // The state must hold mapper, the Spring MissingServletRequestParameterException, request,
        // response and JoinPoint in slots 0 to 4; run declares no checked exceptions and ignores
        // its parameter.
        return RequestMapper.handleMissingServletRequestParameterException_aroundBody204((RequestMapper)objectArray[0], (MissingServletRequestParameterException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

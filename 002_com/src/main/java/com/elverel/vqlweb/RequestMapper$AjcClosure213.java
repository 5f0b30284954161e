/*
 * Replays a captured call to RequestMapper.handleHttpRequestNotSupportedException_aroundBody212 as
 * an AspectJ AroundClosure and returns the handler's result from run.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.HttpRequestMethodNotSupportedException;

public class RequestMapper$AjcClosure213
extends AroundClosure {
    public RequestMapper$AjcClosure213(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slot 1 must be a Spring HttpRequestMethodNotSupportedException, between mapper in slot 0
        // and request, response and JoinPoint in slots 2 to 4; the parameter of run is ignored.
        return RequestMapper.handleHttpRequestNotSupportedException_aroundBody212((RequestMapper)objectArray[0], (HttpRequestMethodNotSupportedException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

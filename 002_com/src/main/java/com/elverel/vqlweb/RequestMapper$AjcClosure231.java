/*
 * Replays a captured call to RequestMapper.handleThrowable_aroundBody230 as an AspectJ
 * AroundClosure and returns that handler's result.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure231
extends AroundClosure {
    public RequestMapper$AjcClosure231(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slot 1 accepts any Throwable, between mapper in slot 0 and request, response and
        // JoinPoint in slots 2 to 4.
        return RequestMapper.handleThrowable_aroundBody230((RequestMapper)objectArray[0], (Throwable)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

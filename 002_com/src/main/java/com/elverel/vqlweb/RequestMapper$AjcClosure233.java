/*
 * Replays a captured call to RequestMapper.handleOutOfMemory_aroundBody232 as an AspectJ
 * AroundClosure and returns that handler's result.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure233
extends AroundClosure {
    public RequestMapper$AjcClosure233(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slot 1 must be an OutOfMemoryError; slots 0, 2, 3 and 4 hold mapper, request, response
        // and JoinPoint.
        return RequestMapper.handleOutOfMemory_aroundBody232((RequestMapper)objectArray[0], (OutOfMemoryError)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

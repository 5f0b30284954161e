/*
 * Replays a captured call to RequestMapper.handleInvalidRequestException_aroundBody238 as an
 * AspectJ AroundClosure, reading the arguments from the stored state.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.InvalidRequestException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure239
extends AroundClosure {
    public RequestMapper$AjcClosure239(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, InvalidRequestException, request, response and JoinPoint. The
        // handler is void and run declares no checked exceptions; null is returned.
        RequestMapper.handleInvalidRequestException_aroundBody238((RequestMapper)objectArray[0], (InvalidRequestException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

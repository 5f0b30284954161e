/*
 * Replays a captured call to RequestMapper.handleBadPasswordException_aroundBody214 as an AspectJ
 * AroundClosure, drawing the arguments from the array the constructor stores.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.BadPasswordException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure215
extends AroundClosure {
    public RequestMapper$AjcClosure215(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 must be mapper, BadPasswordException, request, response and JoinPoint. The
        // handler returns nothing, so run yields null to its caller.
        RequestMapper.handleBadPasswordException_aroundBody214((RequestMapper)objectArray[0], (BadPasswordException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

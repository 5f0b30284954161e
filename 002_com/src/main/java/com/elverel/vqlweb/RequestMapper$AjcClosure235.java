/*
 * Replays a captured call to RequestMapper.handleServerLoginException_aroundBody234 as an AspectJ
 * AroundClosure, with the arguments held in the constructor's state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.UserNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure235
extends AroundClosure {
    public RequestMapper$AjcClosure235(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slot 1 is cast to UserNotFoundException, between mapper in slot 0 and request, response
        // and JoinPoint in slots 2 to 4. The body is void, so null is returned.
        RequestMapper.handleServerLoginException_aroundBody234((RequestMapper)objectArray[0], (UserNotFoundException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

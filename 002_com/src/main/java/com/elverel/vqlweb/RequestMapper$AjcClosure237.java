/*
 * Replays a captured call to RequestMapper.handleNoPermissionException_aroundBody236 as an AspectJ
 * AroundClosure whose state array supplies all five arguments.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.NoPermissionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure237
extends AroundClosure {
    public RequestMapper$AjcClosure237(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 must be mapper, NoPermissionException, request, response and JoinPoint; the
        // run parameter is ignored. The handler is void, so null is returned.
        RequestMapper.handleNoPermissionException_aroundBody236((RequestMapper)objectArray[0], (NoPermissionException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

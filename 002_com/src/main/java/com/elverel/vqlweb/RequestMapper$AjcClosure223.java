/*
 * Replays a captured call to
 * RequestMapper.handleRemoteOperationPermissionDeniedException_aroundBody222 as an AspectJ
 * AroundClosure, returning that handler's result from run.
 */
package com.elverel.vqlweb;

import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure223
extends AroundClosure {
    public RequestMapper$AjcClosure223(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slot 1 must be a RemoteOperationPermissionDeniedException, with mapper in slot 0 and
        // request, response and JoinPoint in slots 2 to 4; the run parameter is unused.
        return RequestMapper.handleRemoteOperationPermissionDeniedException_aroundBody222((RequestMapper)objectArray[0], (RemoteOperationPermissionDeniedException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

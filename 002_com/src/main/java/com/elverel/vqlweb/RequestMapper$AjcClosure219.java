/*
 * Replays a captured call to RequestMapper.handleGetExportException_aroundBody218 as an AspectJ
 * AroundClosure, with the arguments held in the state set by the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.GetExportException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure219
extends AroundClosure {
    public RequestMapper$AjcClosure219(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // The state needs five slots: mapper, GetExportException, request, response, JoinPoint.
        // The parameter of run is ignored, and null is returned since the handler is void.
        RequestMapper.handleGetExportException_aroundBody218((RequestMapper)objectArray[0], (GetExportException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

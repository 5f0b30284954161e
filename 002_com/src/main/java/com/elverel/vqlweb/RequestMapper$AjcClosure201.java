/*
 * Replays a captured call to RequestMapper.handleSessionBusyException_aroundBody200 as an AspectJ
 * AroundClosure, with the constructor's array kept as the state that run reads.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.session.SessionBusyException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure201
extends AroundClosure {
    public RequestMapper$AjcClosure201(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Needs at least five slots ordered mapper, SessionBusyException, request, response,
        // JoinPoint; the parameter of run plays no part. Null is returned because the handler is
        // void.
        RequestMapper.handleSessionBusyException_aroundBody200((RequestMapper)objectArray[0], (SessionBusyException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

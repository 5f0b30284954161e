/*
 * Replays a captured call to RequestMapper.handleMissingViewException_aroundBody202 as an AspectJ
 * AroundClosure and passes the handler's result back to whoever proceeds.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.MissingViewException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure203
extends AroundClosure {
    public RequestMapper$AjcClosure203(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, MissingViewException, request, response and JoinPoint; the
        // handler's return value is handed back unchanged, unlike the void handlers that yield
        // null.
        return RequestMapper.handleMissingViewException_aroundBody202((RequestMapper)objectArray[0], (MissingViewException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
    }
}

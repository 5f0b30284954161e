/*
 * Replays a captured call to RequestMapper.handleCustomizedViewUnavailableException_aroundBody228
 * as an AspectJ AroundClosure whose arguments come from the stored state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure229
extends AroundClosure {
    public RequestMapper$AjcClosure229(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, CustomizedViewUnavailableException, request, response and
        // JoinPoint. The handler is void and run declares no checked exceptions, so the call ends
        // by returning null.
        RequestMapper.handleCustomizedViewUnavailableException_aroundBody228((RequestMapper)objectArray[0], (CustomizedViewUnavailableException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

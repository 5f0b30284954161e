/*
 * Replays a captured call to RequestMapper.handleDataSourceException_aroundBody198 as an AspectJ
 * AroundClosure that takes its arguments from the array passed to the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.nativeapi.exceptions.DataSourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure199
extends AroundClosure {
    public RequestMapper$AjcClosure199(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 are mapper, DataSourceException, request, response and JoinPoint; a wrongly
        // typed slot fails the cast. The body is void, so null comes back.
        RequestMapper.handleDataSourceException_aroundBody198((RequestMapper)objectArray[0], (DataSourceException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

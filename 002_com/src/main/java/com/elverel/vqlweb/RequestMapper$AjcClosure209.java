/*
 * Replays a captured call to RequestMapper.handleSiteMismatchException_aroundBody208 as an AspectJ
 * AroundClosure, reading each argument from the state array kept by the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.SiteMismatchException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure209
extends AroundClosure {
    public RequestMapper$AjcClosure209(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 must be mapper, SiteMismatchException, request, response and JoinPoint, or
        // the cast throws; with a void handler, run returns null.
        RequestMapper.handleSiteMismatchException_aroundBody208((RequestMapper)objectArray[0], (SiteMismatchException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

/*
 * Replays a captured call to RequestMapper.handleUnexpectedSheetImageException_aroundBody242 as an
 * AspectJ AroundClosure, taking every argument from the state kept by the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure243
extends AroundClosure {
    public RequestMapper$AjcClosure243(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 must be mapper, UnexpectedSheetImageApiException, request, response and
        // JoinPoint, or a cast throws. The handler is void, so run returns null.
        RequestMapper.handleUnexpectedSheetImageException_aroundBody242((RequestMapper)objectArray[0], (UnexpectedSheetImageApiException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

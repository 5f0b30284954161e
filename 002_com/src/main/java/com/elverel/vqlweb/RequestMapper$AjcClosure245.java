/*
 * Replays a captured call to RequestMapper.handleSheetImageException_aroundBody244 as an AspectJ
 * AroundClosure whose stored state array provides the arguments.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure245
extends AroundClosure {
    public RequestMapper$AjcClosure245(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 hold mapper, SheetImageApiException, request, response and JoinPoint; the
        // parameter of run is unused. With a void handler, null is returned.
        RequestMapper.handleSheetImageException_aroundBody244((RequestMapper)objectArray[0], (SheetImageApiException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

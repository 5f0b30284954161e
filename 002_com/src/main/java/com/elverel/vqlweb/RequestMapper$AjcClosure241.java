/*
 * Replays a captured call to RequestMapper.handleConentUnmodifiedException_aroundBody240 as an
 * AspectJ AroundClosure whose state array, set in the constructor, supplies the arguments.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure241
extends AroundClosure {
    public RequestMapper$AjcClosure241(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) {
        Object[] objectArray = this.state;
        // Slot 1 is cast to ContentUnmodifiedException, beside mapper, request, response and
        // JoinPoint in slots 0, 2, 3 and 4. The handler is void, so null is returned.
        RequestMapper.handleConentUnmodifiedException_aroundBody240((RequestMapper)objectArray[0], (ContentUnmodifiedException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

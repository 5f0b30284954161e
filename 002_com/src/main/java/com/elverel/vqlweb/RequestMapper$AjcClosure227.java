/*
 * Replays a captured call to RequestMapper.handlePublishingException_aroundBody226 as an AspectJ
 * AroundClosure, reading the arguments from the array kept by the constructor.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exception.PublishingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure227
extends AroundClosure {
    public RequestMapper$AjcClosure227(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 must be mapper, PublishingException, request, response and JoinPoint. With
        // a void handler, run returns null; its own parameter is ignored.
        RequestMapper.handlePublishingException_aroundBody226((RequestMapper)objectArray[0], (PublishingException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

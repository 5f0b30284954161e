/*
 * Replays a captured call to RequestMapper.publishSessionAsNewWorkbook_aroundBody20 as an AspectJ
 * AroundClosure, using a six-slot state array rather than the five slots of the exception
 * handlers.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RequestMapper$AjcClosure21
extends AroundClosure {
    public RequestMapper$AjcClosure21(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Order is mapper, IAuthenticatedUser, String, MultipartHttpServletRequest, response,
        // JoinPoint; the JoinPoint sits in slot 5 here. The body's return value is passed back.
        return RequestMapper.publishSessionAsNewWorkbook_aroundBody20((RequestMapper)objectArray[0], (IAuthenticatedUser)objectArray[1], (String)objectArray[2], (MultipartHttpServletRequest)objectArray[3], (HttpServletResponse)objectArray[4], (JoinPoint)objectArray[5]);
    }
}

/*
 * Replays a captured call to RequestMapper.publishEmbeddedDatasource_aroundBody22 as an AspectJ
 * AroundClosure whose state array has six slots instead of the handlers' five.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RequestMapper$AjcClosure23
extends AroundClosure {
    public RequestMapper$AjcClosure23(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Order is mapper, IAuthenticatedUser, String, MultipartHttpServletRequest, response, and
        // the JoinPoint in slot 5; the body's result is returned as is.
        return RequestMapper.publishEmbeddedDatasource_aroundBody22((RequestMapper)objectArray[0], (IAuthenticatedUser)objectArray[1], (String)objectArray[2], (MultipartHttpServletRequest)objectArray[3], (HttpServletResponse)objectArray[4], (JoinPoint)objectArray[5]);
    }
}

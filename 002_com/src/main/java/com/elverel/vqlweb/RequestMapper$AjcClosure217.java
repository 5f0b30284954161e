/*
 * Replays a captured call to RequestMapper.handleOAuthUnsupportedException_aroundBody216 as an
 * AspectJ AroundClosure whose state array, not the run parameter, supplies the arguments.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure217
extends AroundClosure {
    public RequestMapper$AjcClosure217(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] _AROUND_STATE_IGNORED_PLACEHOLDER) throws Throwable {
        Object[] objectArray = this.state;
        // Slots 0 to 4 are mapper, OAuthUnsupportedException, request, response and JoinPoint; a
        // wrongly typed entry fails the cast. Because the handler is void, null comes back.
        RequestMapper.handleOAuthUnsupportedException_aroundBody216((RequestMapper)objectArray[0], (OAuthUnsupportedException)objectArray[1], (HttpServletRequest)objectArray[2], (HttpServletResponse)objectArray[3], (JoinPoint)objectArray[4]);
        return null;
    }
}

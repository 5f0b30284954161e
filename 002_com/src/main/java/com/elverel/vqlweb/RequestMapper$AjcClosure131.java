/*
 * Wraps a RequestMapper getCustomizedView call so around advice can run its body from the saved
 * state.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure131 extends AroundClosure {
    public RequestMapper$AjcClosure131(Object[] args) {
        super(args);
    }

    /**
     * Uses a six-slot layout: target, user, String, request, response, join point. The body's
     * return value passes through unchanged.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.getCustomizedView_aroundBody130((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

/*
 * Captures a RequestMapper exportCrossTab call so around advice can later invoke its body through
 * run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure103 extends AroundClosure {
    public RequestMapper$AjcClosure103(Object[] args) {
        super(args);
    }

    /**
     * The slot order must match the body's parameters: target, user, two Strings, request,
     * response, join point. A type mismatch in any slot throws ClassCastException, and null is
     * returned for the void body.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.exportCrossTab_aroundBody102((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        return null;
    }
}

/*
 * Carries a RequestMapper applyVizSnapshot call so AspectJ around advice can proceed into its
 * body.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure145 extends AroundClosure {
    public RequestMapper$AjcClosure145(Object[] args) {
        super(args);
    }

    /**
     * Unpacks target, user, String, request, response and join point from this.state in that order
     * and returns the body's result to the advice.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.applyVizSnapshot_aroundBody144((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

/*
 * Carries a RequestMapper transitionGuestSession call so around advice can proceed into its body.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure11 extends AroundClosure {
    public RequestMapper$AjcClosure11(Object[] args) {
        super(args);
    }

    /**
     * Ignores the args parameter and casts the six saved slots in the body's parameter order.
     * Returns null because the body is void.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.transitionGuestSession_aroundBody10((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

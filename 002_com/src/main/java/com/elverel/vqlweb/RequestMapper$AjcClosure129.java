/*
 * Carries a RequestMapper getCustomizedViews call so AspectJ around advice can invoke its body
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure129 extends AroundClosure {
    public RequestMapper$AjcClosure129(Object[] args) {
        super(args);
    }

    /**
     * Casts target, user, one String, request, response and join point from this.state, then hands
     * the body's result back to the advice.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.getCustomizedViews_aroundBody128((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

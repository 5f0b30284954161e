/*
 * AspectJ AroundClosure that runs RequestMapper.destroySessionAndForward_aroundBody8 when around
 * advice proceeds. It takes the body's six arguments from the inherited state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure9 extends AroundClosure {
    public RequestMapper$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] ajc$args) throws Throwable {
        Object[] state = this.state;
        // Arguments come only from state, whose order must match the constructor array: the
        // RequestMapper target first, the JoinPoint last.
        RequestMapper.destroySessionAndForward_aroundBody8((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

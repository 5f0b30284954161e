/*
 * Keeps the arguments of a RequestMapper inform call so AspectJ around advice can proceed into its
 * body through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure1 extends AroundClosure {
    public RequestMapper$AjcClosure1(Object[] args) {
        super(args);
    }

    /**
     * Casts this.state by position, with the target first and the join point last, and returns
     * null because the body returns nothing.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.inform_aroundBody0((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

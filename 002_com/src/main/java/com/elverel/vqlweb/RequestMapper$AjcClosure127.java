/*
 * Lets around advice proceed into the RequestMapper executeCommandImpl body, using the arguments
 * captured at construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure127 extends AroundClosure {
    public RequestMapper$AjcClosure127(Object[] args) {
        super(args);
    }

    /**
     * Casts eight slots in the body's order: target, user, three Strings, request, response, join
     * point. Any change to the body's signature needs this order to match. Returns null.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.executeCommandImpl_aroundBody126((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}

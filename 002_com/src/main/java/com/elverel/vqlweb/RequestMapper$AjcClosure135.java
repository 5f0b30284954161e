/*
 * Lets around advice proceed into the RequestMapper saveCustomizedView body with the arguments
 * saved when the closure was made.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure135 extends AroundClosure {
    public RequestMapper$AjcClosure135(Object[] args) {
        super(args);
    }

    /**
     * Casts target, user, String, request, response and join point by position; a reordered state
     * array would fail with ClassCastException. The body's result is returned.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.saveCustomizedView_aroundBody134((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

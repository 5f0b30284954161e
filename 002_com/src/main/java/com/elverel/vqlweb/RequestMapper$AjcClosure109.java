/*
 * Holds a RequestMapper vudcsv call behind AspectJ around advice; run invokes it from the captured
 * state.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure109 extends AroundClosure {
    public RequestMapper$AjcClosure109(Object[] args) {
        super(args);
    }

    /**
     * Unpacks eight slots (target, user, two Strings, Model, request, response, join point) and
     * returns null because the body produces no value.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.vudcsv_aroundBody108((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (Model) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}

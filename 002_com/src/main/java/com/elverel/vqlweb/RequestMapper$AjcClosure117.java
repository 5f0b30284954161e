/*
 * Wraps a RequestMapper search call so AspectJ around advice can proceed into the search body
 * later.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure117 extends AroundClosure {
    public RequestMapper$AjcClosure117(Object[] args) {
        super(args);
    }

    /**
     * Unpacks nine slots: target, user, four Strings, request, response, join point. The order
     * must match the body's parameters, and null is returned for the void body.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.search_aroundBody116((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], (HttpServletRequest) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
        return null;
    }
}

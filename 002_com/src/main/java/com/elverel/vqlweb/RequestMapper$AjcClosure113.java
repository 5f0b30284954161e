/*
 * Saves the arguments of a RequestMapper region call so AspectJ around advice can invoke the body
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure113 extends AroundClosure {
    public RequestMapper$AjcClosure113(Object[] args) {
        super(args);
    }

    /**
     * Casts seven state slots in a fixed order (target, user, two Strings, request, response, join
     * point) and returns null because nothing comes back.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.region_aroundBody112((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        return null;
    }
}

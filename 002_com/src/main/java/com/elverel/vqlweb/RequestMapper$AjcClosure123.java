/*
 * Wraps a RequestMapper cancelCommand call for AspectJ around advice; no authenticated user is
 * carried.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure123 extends AroundClosure {
    public RequestMapper$AjcClosure123(Object[] args) {
        super(args);
    }

    /**
     * state[1] is a String here rather than a user. Two more Strings follow it, then request,
     * response and join point, and null is returned.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.cancelCommand_aroundBody122((RequestMapper) state[0], (String) state[1], (String) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        return null;
    }
}

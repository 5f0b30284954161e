/*
 * Wraps a RequestMapper getExport call for around advice, carrying three Strings alongside the
 * user and the servlet objects.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure139 extends AroundClosure {
    public RequestMapper$AjcClosure139(Object[] args) {
        super(args);
    }

    /**
     * Unpacks eight slots (target, user, three Strings, request, response, join point) and returns
     * null because the body is void.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.getExport_aroundBody138((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}

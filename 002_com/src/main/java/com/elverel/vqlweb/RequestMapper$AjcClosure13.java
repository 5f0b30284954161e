/*
 * Holds the arguments of a RequestMapper bootstrapSession call for around advice to proceed with.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure13 extends AroundClosure {
    public RequestMapper$AjcClosure13(Object[] args) {
        super(args);
    }

    /**
     * The args parameter is unused. Six saved slots (target, user, String, request, response, join
     * point) feed the body, and null is returned because it yields nothing.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.bootstrapSession_aroundBody12((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

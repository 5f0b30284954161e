/*
 * Holds the saved arguments of a RequestMapper createVizSnapshot call for around advice to invoke
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure147 extends AroundClosure {
    public RequestMapper$AjcClosure147(Object[] args) {
        super(args);
    }

    /**
     * Casts six slots by position, with the target first and the join point last. The args
     * parameter is not used, and the body's value is returned as is.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.createVizSnapshot_aroundBody146((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

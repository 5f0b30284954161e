/*
 * Keeps a RequestMapper updateCustomizedView call so AspectJ around advice can invoke the body
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure137 extends AroundClosure {
    public RequestMapper$AjcClosure137(Object[] args) {
        super(args);
    }

    /**
     * Reads the six slots from this.state rather than from args and passes the body's result back
     * to the advice.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.updateCustomizedView_aroundBody136((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

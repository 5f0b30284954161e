/*
 * Captures a RequestMapper setDefaultCustomizedView call for AspectJ around advice, which proceeds
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure133 extends AroundClosure {
    public RequestMapper$AjcClosure133(Object[] args) {
        super(args);
    }

    /**
     * Unpacks six slots from this.state, with the target first and the join point last, and
     * returns whatever the body returns.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.setDefaultCustomizedView_aroundBody132((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}

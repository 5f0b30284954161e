/*
 * Captures the arguments of a RequestMapper searchWithIndex call for around advice to invoke
 * through run.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure119 extends AroundClosure {
    public RequestMapper$AjcClosure119(Object[] args) {
        super(args);
    }

    /**
     * Uses the same nine-slot layout as the search closure: target, user, four Strings, request,
     * response, join point. It reads this.state, not args, and returns null.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.searchWithIndex_aroundBody118((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], (HttpServletRequest) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
        return null;
    }
}

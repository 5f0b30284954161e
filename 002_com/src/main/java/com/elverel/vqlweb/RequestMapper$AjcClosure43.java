/*
 * Wraps a performPostLoadOperations call; on proceed,
 * RequestMapper.performPostLoadOperations_aroundBody42 receives seven stored values and its result
 * is returned.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure43 extends AroundClosure {
    public RequestMapper$AjcClosure43(Object[] args) {
        super(args);
    }

    /**
     * State entries 1 to 3 are the user and two Strings, and since a null entry passes its cast,
     * nulls reach the body as arguments.
     */
    public Object run(Object[] args) throws Throwable {
        return RequestMapper.performPostLoadOperations_aroundBody42((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (String) this.state[2], (String) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
    }
}

/*
 * Wraps a getRedirectWithTrustedTicket call; on proceed,
 * RequestMapper.getRedirectWithTrustedTicket_aroundBody32 receives the six stored values.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure33 extends AroundClosure {
    public RequestMapper$AjcClosure33(Object[] args) {
        super(args);
    }

    /**
     * Here the String comes after the servlet response, in slot 4, not before the request as in
     * the sibling closures, and the join point is slot 5.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.getRedirectWithTrustedTicket_aroundBody32((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (String) this.state[4], (JoinPoint) this.state[5]);
        return null;
    }
}

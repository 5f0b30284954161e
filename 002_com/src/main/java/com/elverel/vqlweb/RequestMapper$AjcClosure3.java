/*
 * Wraps a destroySession call for around advice, passing the seven stored values to
 * RequestMapper.destroySession_aroundBody2 when advice proceeds.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure3 extends AroundClosure {
    public RequestMapper$AjcClosure3(Object[] args) {
        super(args);
    }

    /**
     * Strings occupy slots 1 and 3 with the IAuthenticatedUser between them, and the request,
     * response and join point follow in slots 4 to 6.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.destroySession_aroundBody2((RequestMapper) this.state[0], (String) this.state[1], (IAuthenticatedUser) this.state[2], (String) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
        return null;
    }
}

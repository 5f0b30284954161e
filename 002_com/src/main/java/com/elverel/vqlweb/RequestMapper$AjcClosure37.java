/*
 * Replays a held getDashboardTempFile call into RequestMapper.getDashboardTempFile_aroundBody36
 * when around advice proceeds, passing seven state values.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure37 extends AroundClosure {
    public RequestMapper$AjcClosure37(Object[] args) {
        super(args);
    }

    /**
     * The order is mapper, user, two Strings, request, response and join point; the two Strings
     * pass any cast, so their positions must match the body's parameters.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.getDashboardTempFile_aroundBody36((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (String) this.state[2], (String) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
        return null;
    }
}

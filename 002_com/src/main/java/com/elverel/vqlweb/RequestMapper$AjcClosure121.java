/*
 * Keeps a RequestMapper getFilterItems call so around advice can proceed into its body.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure121 extends AroundClosure {
    public RequestMapper$AjcClosure121(Object[] args) {
        super(args);
    }

    /**
     * Unpacks target, user, four Strings, request, response and join point from this.state in that
     * order. Because the body is void, run returns null.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.getFilterItems_aroundBody120((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (String) state[5], (HttpServletRequest) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
        return null;
    }
}

/*
 * Replays a held getGlobalFilters call: when advice proceeds, the six state values go in order to
 * RequestMapper.getGlobalFilters_aroundBody24.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure25 extends AroundClosure {
    /**
     * The args array becomes the state array, so it must hold six entries typed mapper,
     * IAuthenticatedUser, String, request, response and JoinPoint.
     */
    public RequestMapper$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        RequestMapper.getGlobalFilters_aroundBody24((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (String) this.state[2], (HttpServletRequest) this.state[3], (HttpServletResponse) this.state[4], (JoinPoint) this.state[5]);
        return null;
    }
}

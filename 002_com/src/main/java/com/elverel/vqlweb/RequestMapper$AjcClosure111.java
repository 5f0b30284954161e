/*
 * Lets around advice on RequestMapper tile proceed into the tile body with the arguments saved at
 * construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure111 extends AroundClosure {
    public RequestMapper$AjcClosure111(Object[] args) {
        super(args);
    }

    /**
     * state[0] is the target, followed by user, two Strings, request and response, with the join
     * point last. Returns null for the void body.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.tile_aroundBody110((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        return null;
    }
}

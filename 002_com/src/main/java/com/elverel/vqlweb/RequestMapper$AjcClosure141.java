/*
 * Stores a RequestMapper getSheetImage call for around advice. Its one primitive argument is held
 * boxed in the state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RequestMapper$AjcClosure141 extends AroundClosure {
    public RequestMapper$AjcClosure141(Object[] args) {
        super(args);
    }

    /**
     * Conversions.intValue unboxes state[2] into the int the body takes, while the other slots are
     * cast directly. Returns null for the void body.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.getSheetImage_aroundBody140((RequestMapper) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

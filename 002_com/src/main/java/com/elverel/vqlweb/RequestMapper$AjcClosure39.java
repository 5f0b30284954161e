/*
 * Wraps an export call so around advice can proceed into RequestMapper.export_aroundBody38 with
 * the mapper, user, two Strings, request, response and join point.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure39 extends AroundClosure {
    public RequestMapper$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        // Null is returned after the body, and anything the body throws leaves run unchanged
        // through throws Throwable.
        RequestMapper.export_aroundBody38((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (String) this.state[2], (String) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
        return null;
    }
}

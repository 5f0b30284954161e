/*
 * Lets AspectJ around advice proceed into the cacheUrl body of RequestMapper, using the arguments
 * captured when the closure was built.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure101 extends AroundClosure {
    public RequestMapper$AjcClosure101(Object[] args) {
        super(args);
    }

    /**
     * Reads this.state rather than the args parameter: target, user, two Strings, request,
     * response, join point. The body's result is passed straight back.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.cacheUrl_aroundBody100((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}

/*
 * Lets around advice proceed into RequestMapper.showScratchpadNoDatasource_aroundBody58, the
 * variant without a Model, replaying the values captured at construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure59
        extends AroundClosure {
    public RequestMapper$AjcClosure59(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // State index 0 is the RequestMapper, 1 to 3 are Strings, then user, request, response and
        // the JoinPoint at index 7.
        RequestMapper.showScratchpadNoDatasource_aroundBody58((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (IAuthenticatedUser)state[4], (HttpServletRequest)state[5], (HttpServletResponse)
                state[6], (JoinPoint)state[7]);
        // The body returns nothing, so null is handed back from proceed.
        return null;
    }
}

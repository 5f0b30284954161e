/*
 * Lets around advice proceed into RequestMapper.showAuthoringViewJsonOnly_aroundBody76 with ten
 * captured values, and yields null since that body returns nothing.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure77
        extends AroundClosure {
    public RequestMapper$AjcClosure77(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // This body takes four Strings: state holds the RequestMapper at 0, Strings at 1 to 4, the
        // Model at 5, then user, request, response and the JoinPoint at 9.
        RequestMapper.showAuthoringViewJsonOnly_aroundBody76((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (String)state[4], (Model)state[5], (IAuthenticatedUser)state[6], (HttpServletRequest)
                state[7], (HttpServletResponse)state[8], (JoinPoint)state[9]);
        return null;
    }
}

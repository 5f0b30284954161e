/*
 * Lets around advice proceed into RequestMapper.showCustomizedView_aroundBody88 and returns that
 * body's result to the advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure89
        extends AroundClosure {
    public RequestMapper$AjcClosure89(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Ten state slots are read: the RequestMapper, four Strings at indexes 1 to 4, the Model
        // at 5, then user, request, response and the JoinPoint at 9; a slot of the wrong type
        // throws ClassCastException.
        return RequestMapper.showCustomizedView_aroundBody88((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (String)state[4], (Model)state[5], (IAuthenticatedUser)state[6], (HttpServletRequest)
                state[7], (HttpServletResponse)state[8], (JoinPoint)state[9]);
    }
}

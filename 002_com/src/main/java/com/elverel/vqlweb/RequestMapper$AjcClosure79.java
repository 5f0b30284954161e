/*
 * Lets around advice proceed into RequestMapper.showAuthoringView_aroundBody78 and returns that
 * body's result.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure79
        extends AroundClosure {
    public RequestMapper$AjcClosure79(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // At eleven slots, this is the widest state here: the RequestMapper, four Strings, an
        // Integer at index 5, the Model, user, request, response and the JoinPoint at index 10; a
        // slot filled out of order throws ClassCastException.
        return RequestMapper.showAuthoringView_aroundBody78((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (String)state[4], (Integer)state[5], (Model)state[6], (IAuthenticatedUser)
                state[7], (HttpServletRequest)state[8], (HttpServletResponse)state[9], (JoinPoint)state[10]);
    }
}

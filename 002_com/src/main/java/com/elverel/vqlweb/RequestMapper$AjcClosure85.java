/*
 * Lets around advice proceed into RequestMapper.showView_aroundBody84 and returns whatever that
 * body returns.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure85
        extends AroundClosure {
    public RequestMapper$AjcClosure85(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots in order: the RequestMapper, three Strings, the Model, user, request,
        // response and the JoinPoint; the args passed to run are ignored, and a wrong type throws
        // ClassCastException.
        return RequestMapper.showView_aroundBody84((RequestMapper)state[0], (String)state[1], (String)state[2], (String)
                state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6], (HttpServletResponse)
                state[7], (JoinPoint)state[8]);
    }
}

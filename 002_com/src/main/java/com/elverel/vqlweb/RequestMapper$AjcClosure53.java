/*
 * Lets around advice proceed into RequestMapper.showScratchpad_aroundBody52 and returns whatever
 * that body returns.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure53
        extends AroundClosure {
    public RequestMapper$AjcClosure53(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Reads nine values from state in order: the RequestMapper, three Strings, the Model,
        // user, request, response, then the JoinPoint; a slot holding the wrong type throws
        // ClassCastException.
        return RequestMapper.showScratchpad_aroundBody52((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}

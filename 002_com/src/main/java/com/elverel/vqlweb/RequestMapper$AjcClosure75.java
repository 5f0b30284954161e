/*
 * Lets around advice proceed into RequestMapper.showNewMetric_aroundBody74 and hands that body's
 * result back to the advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure75
        extends AroundClosure {
    public RequestMapper$AjcClosure75(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Reads nine values from state in order: the RequestMapper, three Strings, the Model,
        // user, request, response and the JoinPoint; a wrong type in any slot throws
        // ClassCastException.
        return RequestMapper.showNewMetric_aroundBody74((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}

/*
 * Lets around advice proceed into RequestMapper.showNewMetricFromDatasource_aroundBody60 and
 * passes that body's result straight back.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure61
        extends AroundClosure {
    public RequestMapper$AjcClosure61(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots are read in order, the RequestMapper first, then three Strings, the
        // Model, user, request, response and the JoinPoint; the args given to run are ignored.
        return RequestMapper.showNewMetricFromDatasource_aroundBody60((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}

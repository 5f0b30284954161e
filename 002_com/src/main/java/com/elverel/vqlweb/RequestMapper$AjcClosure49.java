/*
 * Lets around advice proceed into RequestMapper.showNewWorkbookFromDatasource_aroundBody48 and
 * passes that body's result back unchanged.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure49
        extends AroundClosure {
    public RequestMapper$AjcClosure49(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots are read in a fixed order: the RequestMapper, three Strings, the Model,
        // user, request, response and finally the JoinPoint; the args given to run are not used.
        return RequestMapper.showNewWorkbookFromDatasource_aroundBody48((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}

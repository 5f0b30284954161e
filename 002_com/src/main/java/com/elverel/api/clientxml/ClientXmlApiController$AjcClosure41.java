/*
 * Lets around advice resume getWorkbookThumbnail_aroundBody40 from five stored entries, with the
 * controller first and the JoinPoint last.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure41 extends AroundClosure {
    public ClientXmlApiController$AjcClosure41(Object[] args) {
        super(args);
    }

    /**
     * The body's result is not used, so run yields null, and throws Throwable lets any exception
     * from the body reach the advice that proceeds.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        ClientXmlApiController.getWorkbookThumbnail_aroundBody40((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletResponse) state[3], (JoinPoint) state[4]);
        return null;
    }
}

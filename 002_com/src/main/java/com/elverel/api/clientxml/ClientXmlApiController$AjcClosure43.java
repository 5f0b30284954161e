/*
 * Lets around advice resume getViewThumbnail_aroundBody42 from six stored entries: controller,
 * user, two strings, response and JoinPoint.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure43 extends AroundClosure {
    public ClientXmlApiController$AjcClosure43(Object[] args) {
        super(args);
    }

    /**
     * Returns null after the call, and throws Throwable passes any exception from the body up
     * unchanged.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        ClientXmlApiController.getViewThumbnail_aroundBody42((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
        return null;
    }
}

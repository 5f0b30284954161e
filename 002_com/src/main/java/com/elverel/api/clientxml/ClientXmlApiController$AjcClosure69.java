/*
 * Lets around advice resume redirectToDatasourceOAuthPage_aroundBody68 from eight stored entries
 * and yields null once it returns.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure69 extends AroundClosure {
    public ClientXmlApiController$AjcClosure69(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the other closures here, request and response sit at indices 1 and 2 and the user
        // at index 3, so the state array must be built in this order for the casts to succeed.
        ClientXmlApiController.redirectToDatasourceOAuthPage_aroundBody68((ClientXmlApiController) state[0], (HttpServletRequest) state[1], (HttpServletResponse) state[2], (IAuthenticatedUser) state[3], (String) state[4], (String) state[5], (LanguageCode) state[6], (JoinPoint) state[7]);
        return null;
    }
}

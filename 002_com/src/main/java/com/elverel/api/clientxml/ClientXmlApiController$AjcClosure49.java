/*
 * Lets around advice resume getWorkbook_aroundBody48 from seven stored entries and hands back the
 * body's result as an Object.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure49 extends AroundClosure {
    public ClientXmlApiController$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Entries run controller, user, string, ClientType, LanguageCode, request and JoinPoint; a
        // type mismatch surfaces as ClassCastException before the body starts.
        return ClientXmlApiController.getWorkbook_aroundBody48((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (ClientType) state[3], (LanguageCode) state[4], (HttpServletRequest) state[5], (JoinPoint) state[6]);
    }
}

/*
 * Lets around advice resume getDatasourcePermissions_aroundBody58 from six stored entries and
 * returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure59 extends AroundClosure {
    public ClientXmlApiController$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The order is controller, user, string, LanguageCode, Integer and JoinPoint; an entry of
        // another type at any cast position throws ClassCastException.
        return ClientXmlApiController.getDatasourcePermissions_aroundBody58((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (Integer) state[4], (JoinPoint) state[5]);
    }
}

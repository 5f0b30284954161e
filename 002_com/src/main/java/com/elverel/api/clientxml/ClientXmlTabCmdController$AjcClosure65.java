/*
 * Replays the controller's reencryptSiteExtracts body from a stored argument array; run returns
 * null because that body has no result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure65 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The slots are instance, user, a String argument, language code and JoinPoint, in that
        // order.
        ClientXmlTabCmdController.reencryptSiteExtracts_aroundBody64((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
        return null;
    }
}

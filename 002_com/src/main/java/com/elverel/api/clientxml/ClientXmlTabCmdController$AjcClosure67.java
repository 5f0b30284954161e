/*
 * Replays the controller's encryptSiteExtracts body from a stored argument array; run returns null
 * because that body has no result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure67 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // This uses the same five-slot layout as the reencrypt and decrypt closures, but calls its
        // own body method.
        ClientXmlTabCmdController.encryptSiteExtracts_aroundBody66((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
        return null;
    }
}

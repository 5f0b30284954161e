/*
 * Forwards one importUsersFromCsv call, together with its uploaded MultipartFile, to the static
 * body numbered 28 and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure29 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // The body named with suffix 28 is the target here; a sibling closure with an identical
        // slot layout calls the body numbered 30, so each closure is bound to its own body.
        return ClientXmlTabCmdController.importUsersFromCsv_aroundBody28((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (Boolean) newState[3], (MultipartFile) newState[4], (String) newState[5], (LanguageCode) newState[6], (JoinPoint) newState[7]);
    }
}

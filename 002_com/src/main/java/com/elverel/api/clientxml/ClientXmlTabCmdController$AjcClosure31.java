/*
 * Forwards a second importUsersFromCsv variant to the static body numbered 30, with the same
 * argument types as the body numbered 28, and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure31 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // The slots are controller, user, string, boxed Boolean, uploaded file, string, language
        // and join point. The target is the body numbered 30, not 28.
        return ClientXmlTabCmdController.importUsersFromCsv_aroundBody30((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (Boolean) newState[3], (MultipartFile) newState[4], (String) newState[5], (LanguageCode) newState[6], (JoinPoint) newState[7]);
    }
}

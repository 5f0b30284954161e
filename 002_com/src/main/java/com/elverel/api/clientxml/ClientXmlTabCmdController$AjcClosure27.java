/*
 * Replays importSystemUsersFromCsv, including the uploaded file, into the controller's static
 * body, and returns the body's result to the advice that proceeded.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure27 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // Slot 4 is cast to Spring's MultipartFile, so the uploaded file object itself is carried
        // through the closure between the boxed Boolean and the language.
        return ClientXmlTabCmdController.importSystemUsersFromCsv_aroundBody26((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (Boolean) newState[3], (MultipartFile) newState[4], (LanguageCode) newState[5], (JoinPoint) newState[6]);
    }
}

/*
 * Replays the controller's deleteUsers_aroundBody56 from a stored argument array and returns that
 * body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure57 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The layout matches the closure for deleteUsers_aroundBody54: instance, user, uploaded
        // file, language code, then JoinPoint.
        return ClientXmlTabCmdController.deleteUsers_aroundBody56((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (MultipartFile) state[2], (LanguageCode) state[3],
                (JoinPoint) state[4]);
    }
}

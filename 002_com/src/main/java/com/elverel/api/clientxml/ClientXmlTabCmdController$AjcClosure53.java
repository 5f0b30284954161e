/*
 * Replays the controller's deleteSystemUsers body from a stored argument array and returns the
 * body's result unchanged.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure53 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The slot order is instance, user, uploaded file, language code, JoinPoint, and it
        // matches the body's parameters one to one.
        return ClientXmlTabCmdController.deleteSystemUsers_aroundBody52((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (MultipartFile) state[2], (LanguageCode) state[3],
                (JoinPoint) state[4]);
    }
}

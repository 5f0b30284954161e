/*
 * Replays the controller's deleteUsers_aroundBody54 from a stored argument array and returns that
 * body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure55 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // This has the same five-slot layout as the closure for deleteUsers_aroundBody56, but it
        // targets a different body, so each closure must keep calling its own.
        return ClientXmlTabCmdController.deleteUsers_aroundBody54((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (MultipartFile) state[2], (LanguageCode) state[3],
                (JoinPoint) state[4]);
    }
}

/*
 * Replays the controller's removeUsers body, unpacking seven stored slots in parameter order and
 * returning the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlTabCmdController$AjcClosure59 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot 2 is a String, slot 3 a boxed Boolean unboxed by Conversions, and slot 4 the
        // uploaded file; the language code and JoinPoint follow.
        return ClientXmlTabCmdController.removeUsers_aroundBody58((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.booleanValue(state[3]),
                (MultipartFile) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
    }
}

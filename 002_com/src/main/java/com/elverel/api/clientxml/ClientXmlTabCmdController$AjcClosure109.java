/*
 * Resumes deleteExtractForDatasource through its static body with the captured arguments. Because
 * the body returns no value, run returns null.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure109 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure109(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Slot 0 must be the controller instance, because the body is static and receives its
            // target explicitly. Slots 1 to 6 hold the user, three strings, the language and the
            // join point.
            ClientXmlTabCmdController.deleteExtractForDatasource_aroundBody108((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (LanguageCode) newState[5], (JoinPoint) newState[6]);
            return null;
        }
    }

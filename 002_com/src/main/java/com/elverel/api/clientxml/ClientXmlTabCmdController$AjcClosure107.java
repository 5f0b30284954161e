/*
 * Lets around advice resume createExtractForWorkbook by calling its static body with the argument
 * array held from construction, and returns that body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure107 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure107(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // This is the widest of the extract closures, with eleven slots. Strings and boxed
            // Booleans are interleaved at slots 2–8, so each cast has to stay aligned with the
            // body's parameter list when parameters are added or reordered.
            return ClientXmlTabCmdController.createExtractForWorkbook_aroundBody106((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (String) newState[5], (Boolean) newState[6], (String) newState[7], (Boolean) newState[8], (LanguageCode) newState[9], (JoinPoint) newState[10]);
        }
    }

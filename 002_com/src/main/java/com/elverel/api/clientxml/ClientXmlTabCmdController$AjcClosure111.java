/*
 * Resumes deleteExtractForWorkbook with the stored argument array. The body yields nothing, so
 * null is returned to whatever proceeded.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure111 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure111(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Ten slots are read in order: controller, user, four strings, a boxed Boolean,
            // another string, the language and finally the join point.
            ClientXmlTabCmdController.deleteExtractForWorkbook_aroundBody110((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (String) newState[5], (Boolean) newState[6], (String) newState[7], (LanguageCode) newState[8], (JoinPoint) newState[9]);
            return null;
        }
    }

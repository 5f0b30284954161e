/*
 * Replays a captured editSite call into the controller's static body, which lets around advice
 * proceed, and returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure15 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure15(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // There are 35 slots, from 0 to 34. All flags here are boxed Boolean casts with no
            // primitive conversion, so null values are passed through unchanged. The language sits
            // at 33 and the join point at 34, so any new parameter moves both.
            return ClientXmlTabCmdController.editSite_aroundBody14((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (String) newState[5], (Boolean) newState[6], (Integer) newState[7], (String) newState[8], (String) newState[9], (Boolean) newState[10], (Integer) newState[11], (Boolean) newState[12], (Boolean) newState[13], (Boolean) newState[14], (String) newState[15], (Boolean) newState[16], (String) newState[17], (Boolean) newState[18], (Boolean) newState[19], (Boolean) newState[20], (Boolean) newState[21], (Boolean) newState[22], (Boolean) newState[23], (Boolean) newState[24], (Boolean) newState[25], (String) newState[26], (String) newState[27], (Boolean) newState[28], (Boolean) newState[29], (Boolean) newState[30], (String) newState[31], (Boolean) newState[32], (LanguageCode) newState[33], (JoinPoint) newState[34]);
        }
    }

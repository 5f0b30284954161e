/*
 * Lets around advice continue into createProject by passing the captured arguments to its static
 * body, and returns that body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure19 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure19(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The slots run in order: controller, user, three strings, the language, and the join
            // point at index 6.
            return ClientXmlTabCmdController.createProject_aroundBody18((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (LanguageCode) newState[5], (JoinPoint) newState[6]);
        }
    }

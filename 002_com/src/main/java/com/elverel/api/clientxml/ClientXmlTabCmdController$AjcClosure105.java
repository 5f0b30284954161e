/*
 * Captures the arguments of createExtractForDatasource and, when run, forwards them to the
 * controller's static body. Whatever the body returns becomes the result of run.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure105 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure105(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Eight slots are read in body order: controller, user, three strings, a boxed
            // Boolean, the language and the join point. A shorter array throws
            // ArrayIndexOutOfBoundsException.
            return ClientXmlTabCmdController.createExtractForDatasource_aroundBody104((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (Boolean) newState[5], (LanguageCode) newState[6], (JoinPoint) newState[7]);
        }
    }

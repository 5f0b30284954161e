/*
 * Resumes deleteDatasource by passing the stored controller, user and three strings to its static
 * body. run returns null because the body has no result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure41 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure41(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The slots run controller, user, three strings, then the join point at index 5; no
            // language is carried.
            ClientXmlTabCmdController.deleteDatasource_aroundBody40((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (JoinPoint) newState[5]);
            return null;
        }
    }

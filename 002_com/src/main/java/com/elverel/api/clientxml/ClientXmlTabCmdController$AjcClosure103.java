/*
 * When around advice proceeds, this closure calls the controller body that updates the
 * materialized views setting for workbooks, using the arguments captured earlier. That body's
 * result is returned unchanged.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure103 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure103(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Slots 2 and 3 are cast to boxed Boolean rather than unboxed, so a null flag reaches
            // the body as null. The join point is always the final slot, index 7.
            return ClientXmlTabCmdController.updateMaterializedViewsSettingForWorkbooks_aroundBody102((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (Boolean) newState[2], (Boolean) newState[3], (String) newState[4], (String) newState[5], (LanguageCode) newState[6], (JoinPoint) newState[7]);
        }
    }

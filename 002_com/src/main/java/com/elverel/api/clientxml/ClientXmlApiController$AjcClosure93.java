/*
 * Lets AspectJ around advice proceed into getDestinationProjects. run reads the controller, user,
 * Integer, paging parameters, language and JoinPoint from state in packed order and returns
 * whatever the body returns. The Integer slot can be null.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure93 extends AroundClosure {
    public ClientXmlApiController$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.getDestinationProjects_aroundBody92((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (ClientXmlPagingParams)state[3], (LanguageCode)state[4], (JoinPoint)state[5]);
    }
}

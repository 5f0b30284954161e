/*
 * Lets AspectJ around advice proceed into the getProjectList body. run passes the captured
 * controller, user, Intent, Integer, paging parameters, language and JoinPoint in their packed
 * order and returns the body's result. The run argument is unused.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure91 extends AroundClosure {
    public ClientXmlApiController$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.getProjectList_aroundBody90((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (Intent)state[2], (Integer)state[3], (ClientXmlPagingParams)state[4], (LanguageCode)state[5], (JoinPoint)state[6]);
    }
}

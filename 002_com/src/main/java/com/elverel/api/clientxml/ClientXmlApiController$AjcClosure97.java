/*
 * Lets AspectJ around advice proceed into getUserInfo. run casts the seven captured state slots in
 * order (controller, user, a String, paging parameters, language, request and JoinPoint) and
 * returns the body's result unchanged.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure97 extends AroundClosure {
    public ClientXmlApiController$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.getUserInfo_aroundBody96((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (String)state[2], (ClientXmlPagingParams)state[3], (LanguageCode)state[4], (HttpServletRequest)state[5], (JoinPoint)state[6]);
    }
}

/*
 * Lets AspectJ around advice proceed into the workbookPublishCheck body. run ignores its argument
 * and forwards the six values captured at construction, with the controller at index 0 and the
 * JoinPoint at index 5, then returns the body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlApiController$AjcClosure85 extends AroundClosure {
    public ClientXmlApiController$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlApiController.workbookPublishCheck_aroundBody84((ClientXmlApiController)state[0], (IAuthenticatedUser)state[1], (MultipartFile)state[2], (LanguageCode)state[3], (HttpServletRequest)state[4], (JoinPoint)state[5]);
    }
}

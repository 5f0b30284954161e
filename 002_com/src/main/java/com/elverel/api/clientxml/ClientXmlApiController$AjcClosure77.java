/*
 * Lets around advice resume datasourcePrecheck_aroundBody76 from six stored entries and returns
 * its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlApiController$AjcClosure77 extends AroundClosure {
    public ClientXmlApiController$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Index 2 holds the uploaded MultipartFile, passed on by reference, followed by
        // LanguageCode, request and JoinPoint; this cast list matches the closure for
        // datasourcePublishCheck_aroundBody78.
        return ClientXmlApiController.datasourcePrecheck_aroundBody76((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (MultipartFile) state[2], (LanguageCode) state[3], (HttpServletRequest) state[4], (JoinPoint) state[5]);
    }
}

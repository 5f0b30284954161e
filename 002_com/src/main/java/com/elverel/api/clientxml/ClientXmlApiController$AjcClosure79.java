/*
 * Lets around advice resume datasourcePublishCheck_aroundBody78 from six stored entries and
 * returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartFile;

public class ClientXmlApiController$AjcClosure79 extends AroundClosure {
    public ClientXmlApiController$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Entry types and order match the datasourcePrecheck_aroundBody76 closure, so one state
        // layout would feed either body; the MultipartFile at index 2 is the reference that was
        // captured.
        return ClientXmlApiController.datasourcePublishCheck_aroundBody78((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (MultipartFile) state[2], (LanguageCode) state[3], (HttpServletRequest) state[4], (JoinPoint) state[5]);
    }
}

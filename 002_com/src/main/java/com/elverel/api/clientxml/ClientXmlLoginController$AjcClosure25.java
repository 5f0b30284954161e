/*
 * Resumes the unresolved-site handler for AspectJ around advice. Slot 1 must hold an
 * AmbiguousSiteException, a narrower type than the plain Exception taken by several other handler
 * closures, or the cast fails.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure25 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleUnresolvedSiteException_aroundBody24((ClientXmlLoginController)state[0], (AmbiguousSiteException)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

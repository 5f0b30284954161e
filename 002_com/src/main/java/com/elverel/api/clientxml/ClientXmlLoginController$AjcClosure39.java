/*
 * Resumes the license handler for AspectJ around advice. Slot 1 must hold a
 * ServerUnlicensedException, or the cast throws ClassCastException.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.licensing.ServerUnlicensedException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure39 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ClientXmlLoginController.handleLicenseException_aroundBody38((ClientXmlLoginController)state[0], (ServerUnlicensedException)state[1], (String)state[2], (LanguageCode)state[3], (JoinPoint)state[4]);
    }
}

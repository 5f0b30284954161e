/*
 * AspectJ around closure that resumes a second native-exception handler body, this one typed to
 * ExtractEncryptionApiException. Its state holds the controller, the exception, a string, a
 * language code and the join point.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure97 extends AroundClosure {
    public ClientXmlTabCmdController$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // A state[1] of any other exception type fails the cast with ClassCastException.
        return ClientXmlTabCmdController.handleNativeException_aroundBody96((ClientXmlTabCmdController) state[0], (ExtractEncryptionApiException) state[1], (String) state[2], (LanguageCode) state[3], (JoinPoint) state[4]);
    }
}

/*
 * Closure for around advice that runs processKeyChain_aroundBody38 with seven captured slots and
 * returns its result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.keychain.IWorkbookKeyChainHandler;
import com.elverel.domain.publishing.keychain.PublishingKeychain;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure39 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure39(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity, keychain handler, publish parameters, user, language code,
        // keychain, join point; reordering the state array without changing the body signature
        // would throw ClassCastException.
        return ValidateWorkbookActivity.processKeyChain_aroundBody38((ValidateWorkbookActivity) state[0], (IWorkbookKeyChainHandler) state[1], (PublishWorkbookParams) state[2], (IAuthenticatedUser) state[3], (LanguageCode) state[4], (PublishingKeychain) state[5], (JoinPoint) state[6]);
    }
}

/*
 * Around-advice closure that proceeds into getImpersonateId_aroundBody256, passing two
 * PublishWorkbookAction values, the authenticated user, the site, the PublishWorkbookParams and
 * the LanguageCode from captured state, and returns that result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure257 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure257(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The join point sits in the last slot, index 6, after the six call values.
        return PublishWorkbookAction.getImpersonateId_aroundBody256((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (IAuthenticatedUser) state[2], (ISite) state[3], (PublishWorkbookParams) state[4], (LanguageCode) state[5], (JoinPoint) state[6]);
    }
}

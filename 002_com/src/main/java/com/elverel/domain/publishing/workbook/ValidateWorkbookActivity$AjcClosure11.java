/*
 * Holds the six values captured for an around-advised verifyPublishPermissions call and, when run,
 * passes them in order to verifyPublishPermissions_aroundBody10.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.shared.PublishingHelperService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure11 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order must match the body method's parameters: activity, helper service, container
        // params, user, language code, join point; a mismatch fails with ClassCastException.
        ValidateWorkbookActivity.verifyPublishPermissions_aroundBody10((ValidateWorkbookActivity) state[0], (PublishingHelperService) state[1], (IContainerParams) state[2], (IAuthenticatedUser) state[3], (LanguageCode) state[4], (JoinPoint) state[5]);
        // Returns null because the body method is void.
        return null;
    }
}

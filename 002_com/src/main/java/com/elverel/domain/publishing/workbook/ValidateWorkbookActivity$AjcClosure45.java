/*
 * Closure for around advice that runs
 * verifyWorkbookChecksAndGetExistingWorkbookIfPresent_aroundBody44 with the captured state and
 * returns its result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure45 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots hold the activity twice, then publish parameters, user, language code, container
        // parameters and join point, matching the body method's parameter order.
        return ValidateWorkbookActivity.verifyWorkbookChecksAndGetExistingWorkbookIfPresent_aroundBody44((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (PublishWorkbookParams) state[2], (IAuthenticatedUser) state[3], (LanguageCode) state[4], (IContainerParams) state[5], (JoinPoint) state[6]);
    }
}

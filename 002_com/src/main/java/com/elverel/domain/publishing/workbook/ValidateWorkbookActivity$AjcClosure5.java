/*
 * Closure for around advice that calls validateAndUpdatePublishWorkbookContext_aroundBody4 with
 * six captured slots and returns null because that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure5 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity, validator, context builder, publish parameters, language code,
        // join point.
        ValidateWorkbookActivity.validateAndUpdatePublishWorkbookContext_aroundBody4((ValidateWorkbookActivity) state[0], (TableauPublicValidatorForWorkbookParams) state[1], (IPublishWorkbookContextBuilder) state[2], (PublishWorkbookParams) state[3], (LanguageCode) state[4], (JoinPoint) state[5]);
        return null;
    }
}

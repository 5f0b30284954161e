/*
 * Closure for around advice on verifyViewParameters: run calls verifyViewParameters_aroundBody56
 * with six captured slots and returns null because that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure57 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity twice, raw List, language code, thumbnail creation strategy, join
        // point.
        ValidateWorkbookActivity.verifyViewParameters_aroundBody56((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (List) state[2], (LanguageCode) state[3], (ThumbnailCreationStrategy) state[4], (JoinPoint) state[5]);
        return null;
    }
}

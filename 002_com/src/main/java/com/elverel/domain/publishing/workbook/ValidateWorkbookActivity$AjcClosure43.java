/*
 * Closure for around advice on verifyWorkbookConnections: run unpacks nine captured slots, calls
 * verifyWorkbookConnections_aroundBody42, and returns null since that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure43 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity twice, metric, publish parameters, raw List, user, string,
        // language code, join point.
        ValidateWorkbookActivity.verifyWorkbookConnections_aroundBody42((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (IMetric) state[2], (PublishWorkbookParams) state[3], (List) state[4], (IAuthenticatedUser) state[5], (String) state[6], (LanguageCode) state[7], (JoinPoint) state[8]);
        return null;
    }
}

/*
 * Closure for around advice on verifyDataServerDataSources: run unpacks eight captured slots,
 * calls verifyDataServerDataSources_aroundBody32, and returns null because that method is void.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure33 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot order is activity twice, metric, raw List, a boxed int unboxed via
        // Conversions.intValue, string, language code, join point.
        ValidateWorkbookActivity.verifyDataServerDataSources_aroundBody32((ValidateWorkbookActivity) state[0], (ValidateWorkbookActivity) state[1], (IMetric) state[2], (List) state[3], Conversions.intValue(state[4]), (String) state[5], (LanguageCode) state[6], (JoinPoint) state[7]);
        return null;
    }
}

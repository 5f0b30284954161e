/*
 * Closure for around advice that calls isComputeMetadata_aroundBody52 with the captured activity,
 * publish parameters and join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure53 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The primitive boolean result is boxed by Conversions.booleanObject to fit run's Object
        // return type.
        return Conversions.booleanObject(ValidateWorkbookActivity.isComputeMetadata_aroundBody52((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]));
    }
}

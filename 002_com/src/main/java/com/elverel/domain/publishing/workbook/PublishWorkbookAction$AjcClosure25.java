/*
 * Around-advice closure that proceeds into annotate_aroundBody24 with an IMetric, a string and an
 * untyped value, and returns that method's result.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure25 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 3 is passed as a plain Object with no cast, so a value of any type reaches the
        // call.
        return PublishWorkbookAction.annotate_aroundBody24((PublishWorkbookAction) state[0], (IMetric) state[1], (String) state[2], state[3], (JoinPoint) state[4]);
    }
}

/*
 * Resumes the export-image permission check, passing the runner, two ints and the join point from
 * state. The body is void, so run returns null.
 */
package com.elverel.domain.content.dataalerts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertRunner$AjcClosure43 extends AroundClosure {
    public DataAlertRunner$AjcClosure43(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Both int slots go through Conversions.intValue, so any Number stored there is narrowed
        // to int.
        DataAlertRunner.verifyExportImagePermission_aroundBody42((DataAlertRunner)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint)state[3]);
        return null;
    }
}

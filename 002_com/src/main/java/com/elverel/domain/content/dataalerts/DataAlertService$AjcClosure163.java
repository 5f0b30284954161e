/*
 * Runs the fetch-or-fail body for a data alert and returns its result unchanged; slot 2 holds a
 * wrapper that is unboxed to int before the call.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure163 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure163(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return DataAlertService.getDataAlertOrFail_aroundBody162(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                (org.aspectj.lang.JoinPoint) state[3]);

    }
}

/*
 * Runs the body that creates a data alert for a customized view and wraps its int result into an
 * Integer with Conversions.intObject so run can return it.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure19 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is unboxed to int, slot 3 holds the create params and slot 4 the join point;
        // these positions must match the order in which the state array was filled.
        return org.aspectj.runtime.internal.Conversions
                .intObject(DataAlertService
                        .createDataAlertForCustomizedView_aroundBody18(
                                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                                org.aspectj.runtime.internal.Conversions
                                        .intValue(state[2]),
                                (com.elverel.domain.content.dataalerts.IDataAlertService.DataAlertCreateParams) state[3],
                                (org.aspectj.lang.JoinPoint) state[4]));

    }
}

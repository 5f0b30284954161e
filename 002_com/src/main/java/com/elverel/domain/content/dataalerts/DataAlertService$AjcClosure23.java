/*
 * Runs a variant of the create-with-recipients body and boxes its int result; the service comes
 * from element 0 of the array given to run, while the other six values come from the captured
 * state.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure23 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 of the state is never read here, so the service used is whichever one the caller
        // of run puts first in its array.
        return org.aspectj.runtime.internal.Conversions
                .intObject(DataAlertService
                        .createDataAlertWithRecipients_aroundBody22(
                                (com.elverel.domain.content.dataalerts.DataAlertService) args[0],
                                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                                (com.elverel.domain.content.dataalerts.IDataAlertService.DataAlertCreateParams) state[2],
                                (com.elverel.domain.content.customizedviews.ICustomizedView) state[3],
                                (com.elverel.domain.content.views.IView) state[4],
                                (java.lang.String) state[5],
                                (org.aspectj.lang.JoinPoint) state[6]));

    }
}

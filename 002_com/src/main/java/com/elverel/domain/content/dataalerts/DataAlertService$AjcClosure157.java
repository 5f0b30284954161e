/*
 * Runs the body that creates the background job for checking a data alert, passing the service,
 * the user, an int from slot 2 and the join point from the captured state.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure157 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure157(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue turns the stored wrapper back into the primitive int the body
        // expects.
        DataAlertService.createCheckDataAlertBackgroundJob_aroundBody156(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                (org.aspectj.lang.JoinPoint) state[3]);

        return null;
    }
}

/*
 * Runs the new data check body and boxes its boolean result into a Boolean through
 * Conversions.booleanObject, since run can only return an Object.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure159 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure159(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 2 is passed on as an Integer wrapper rather than unboxed to int.
        return org.aspectj.runtime.internal.Conversions
                .booleanObject(DataAlertService.hasNewData_aroundBody158(
                        (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                        (com.elverel.domain.user.IAuthenticatedUser) state[1],
                        (java.lang.Integer) state[2],
                        (org.aspectj.lang.JoinPoint) state[3]));
    }
}

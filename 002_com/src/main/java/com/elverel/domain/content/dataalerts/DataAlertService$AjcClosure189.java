/*
 * Runs the ownership transfer body with the service, the user, two ints unboxed from slots 2 and
 * 3, and the join point from slot 4.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure189 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure189(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.transferOwnership_aroundBody188(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                org.aspectj.runtime.internal.Conversions.intValue(state[2]),
                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                (org.aspectj.lang.JoinPoint) state[4]);

        // run must return an Object and the void body has none, so null is returned.
        return null;
    }
}

/*
 * Runs the body that sets a data alert's owner, reading six slots and returning null because the
 * body is void.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure187 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure187(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service reference and slot 2 the user, while slots 3 and 4 are
        // unboxed from wrappers to int before the call.
        DataAlertService.setDataAlertOwner_aroundBody186(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.content.dataalerts.DataAlertService) state[1],
                (com.elverel.domain.user.IAuthenticatedUser) state[2],
                org.aspectj.runtime.internal.Conversions.intValue(state[3]),
                org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                (org.aspectj.lang.JoinPoint) state[5]);

        return null;
    }
}

/*
 * Runs the suspended flag body, passing the service, the FilterParams and the join point from
 * slots 0 to 2 and returning its result unchanged.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure27 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return DataAlertService
                .getSuspendedFlag_aroundBody26(
                        (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                        (com.elverel.domain.FilterParams) state[1],
                        (org.aspectj.lang.JoinPoint) state[2]);

    }
}

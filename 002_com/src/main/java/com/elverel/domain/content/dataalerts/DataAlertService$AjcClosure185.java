/*
 * Runs the body that gets data alert recipients and returns its result directly.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure185 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure185(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 is unboxed to int, slot 2 is a raw List and slot 3 the join point; no user is
        // taken from the state.
        return DataAlertService
                .getDataAlertRecipients_aroundBody184(
                        (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                        org.aspectj.runtime.internal.Conversions
                                .intValue(state[1]),
                        (java.util.List) state[2],
                        (org.aspectj.lang.JoinPoint) state[3]);

    }
}

/*
 * Runs the body that creates a data alerts recipient, reading six state slots and returning null
 * since the body returns nothing.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure165 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure165(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 1 and 4 are unboxed to int, slot 2 stays an Integer, slot 3 is the recipient type
        // enum, and no user is passed in this call.
        DataAlertService.createDataAlertsRecipient_aroundBody164(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                org.aspectj.runtime.internal.Conversions.intValue(state[1]),
                (java.lang.Integer) state[2],
                (com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType) state[3],
                org.aspectj.runtime.internal.Conversions.intValue(state[4]),
                (org.aspectj.lang.JoinPoint) state[5]);

        return null;
    }
}

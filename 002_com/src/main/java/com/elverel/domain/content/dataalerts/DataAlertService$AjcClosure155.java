/*
 * Proceeds into the data alert entity creation body and returns the object it produces, reading
 * ten state slots whose order must match the casts below.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure155 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure155(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 6 stays an Integer wrapper, while slot 8 is unboxed to a primitive boolean through
        // Conversions.booleanValue; slot 7 is the device type enum and slot 9 the join point.
        return DataAlertService.createDataAlertEntity_aroundBody154(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (java.lang.String) state[2],
                (com.elverel.domain.content.views.IView) state[3],
                (com.elverel.domain.content.customizedviews.ICustomizedView) state[4],
                (java.lang.String) state[5], (java.lang.Integer) state[6],
                (com.elverel.domain.content.dataalerts.IDataAlert.DeviceType) state[7],
                org.aspectj.runtime.internal.Conversions.booleanValue(state[8]),
                (org.aspectj.lang.JoinPoint) state[9]);

    }
}

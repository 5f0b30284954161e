/*
 * Runs one variant of the body that creates a data alert with its recipients, and boxes the int it
 * returns into an Integer through Conversions.intObject.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure17 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Eight slots are read in a fixed order: two service references, the user, the create
        // params, a customized view, a view, a string and finally the join point; a slot holding
        // another type fails its cast with ClassCastException.
        return org.aspectj.runtime.internal.Conversions
                .intObject(DataAlertService
                        .createDataAlertWithRecipients_aroundBody16(
                                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                                (com.elverel.domain.content.dataalerts.DataAlertService) state[1],
                                (com.elverel.domain.user.IAuthenticatedUser) state[2],
                                (com.elverel.domain.content.dataalerts.IDataAlertService.DataAlertCreateParams) state[3],
                                (com.elverel.domain.content.customizedviews.ICustomizedView) state[4],
                                (com.elverel.domain.content.views.IView) state[5],
                                (java.lang.String) state[6],
                                (org.aspectj.lang.JoinPoint) state[7]));

    }
}

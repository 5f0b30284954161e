/*
 * Runs another variant of the create-with-recipients body and boxes the int it returns through
 * Conversions.intObject so run can hand back an Object.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure25 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike the variant with two service slots, this one reads a single service from slot 0,
        // then user, create params, customized view, view, string and join point from slots 1 to
        // 6.
        return org.aspectj.runtime.internal.Conversions
                .intObject(DataAlertService
                        .createDataAlertWithRecipients_aroundBody24(
                                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                                (com.elverel.domain.content.dataalerts.IDataAlertService.DataAlertCreateParams) state[2],
                                (com.elverel.domain.content.customizedviews.ICustomizedView) state[3],
                                (com.elverel.domain.content.views.IView) state[4],
                                (java.lang.String) state[5],
                                (org.aspectj.lang.JoinPoint) state[6]));

    }
}

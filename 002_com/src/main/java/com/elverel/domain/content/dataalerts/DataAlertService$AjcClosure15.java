/*
 * Runs the data alert serialization body when around advice proceeds, unpacking eight slots of the
 * state array into typed arguments and returning whatever object the body produces.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure15 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold a service reference; slots 3 and 4 are strings, 5 a view, 6 a
        // customized view and 7 the join point.
        return DataAlertService.serializeDataAlert_aroundBody14(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.content.dataalerts.DataAlertService) state[1],
                (com.elverel.domain.user.IAuthenticatedUser) state[2],
                (java.lang.String) state[3], 
                (java.lang.String) state[4], 
                (com.elverel.domain.content.views.IView) state[5], 
                (com.elverel.domain.content.customizedviews.ICustomizedView) state[6], 
                (org.aspectj.lang.JoinPoint) state[7]);

    }
}

/*
 * Runs the body that adds a hidden admin to a site; unlike most of its sibling closures, slot 1 is
 * cast to a plain user rather than an authenticated user.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure171 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure171(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.addHiddenAdminToSite_aroundBody170(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IUser) state[1],
                (org.aspectj.lang.JoinPoint) state[2]);

        return null;
    }
}

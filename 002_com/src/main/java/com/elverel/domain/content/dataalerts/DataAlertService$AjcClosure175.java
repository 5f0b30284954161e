/*
 * Runs the capability check body, passing the service, the user, the Cap from slot 2 and the join
 * point, then returns null because the body has no result.
 */
package com.elverel.domain.content.dataalerts;

public class DataAlertService$AjcClosure175 extends
        org.aspectj.runtime.internal.AroundClosure {

    public DataAlertService$AjcClosure175(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        DataAlertService.verifyCapability_aroundBody174(
                (com.elverel.domain.content.dataalerts.DataAlertService) state[0],
                (com.elverel.domain.user.IAuthenticatedUser) state[1],
                (com.elverel.domain.authorization.Cap) state[2],
                (org.aspectj.lang.JoinPoint) state[3]);

        return null;
    }
}

/*
 * Lets AspectJ around advice proceed into findDuplicatesForSite_aroundBody6, whose only argument,
 * the site id, is unboxed from state slot 1; args[0] supplies the DAO instance.
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizablePermissionSetDaoJpa$AjcClosure7 extends AroundClosure {
   
    public AuthorizablePermissionSetDaoJpa$AjcClosure7(Object[] args) {
        super(args);
    }
   
    public Object run(Object[] args) {
        Object[] state = super.state;
        return AuthorizablePermissionSetDaoJpa.findDuplicatesForSite_aroundBody6((AuthorizablePermissionSetDaoJpa)args[0], Conversions.intValue(state[1]));
    }
}

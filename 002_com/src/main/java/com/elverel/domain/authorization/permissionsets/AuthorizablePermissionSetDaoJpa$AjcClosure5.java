/*
 * Lets AspectJ around advice proceed into findByAuthorizableAndClassIds_aroundBody4, unboxing the
 * site id from state slot 1, taking the authorizable LUID string from slot 2 and the DAO from
 * args[0].
 */
package com.elverel.domain.authorization.permissionsets;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizablePermissionSetDaoJpa$AjcClosure5 extends AroundClosure {
   
    public AuthorizablePermissionSetDaoJpa$AjcClosure5(Object[] args) {
        super(args);
    }
   
    public Object run(Object[] args) {
        Object[] state = super.state;
        return AuthorizablePermissionSetDaoJpa.findByAuthorizableAndClassIds_aroundBody4((AuthorizablePermissionSetDaoJpa)args[0], Conversions.intValue(state[1]), (String) state[2]);
    }
}

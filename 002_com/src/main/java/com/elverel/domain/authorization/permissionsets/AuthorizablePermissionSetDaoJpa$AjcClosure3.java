/*
 * Lets AspectJ around advice proceed into findByAuthorizablesAndClasses_aroundBody2, unboxing the
 * site id from state slot 1, passing the raw list from slot 2 and using args[0] as the DAO.
 */
package com.elverel.domain.authorization.permissionsets;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizablePermissionSetDaoJpa$AjcClosure3 extends AroundClosure {
   
    public AuthorizablePermissionSetDaoJpa$AjcClosure3(Object[] args) {
        super(args);
    }
   
    public Object run(Object[] args) {
        Object[] state = super.state;
        return AuthorizablePermissionSetDaoJpa.findByAuthorizablesAndClasses_aroundBody2((AuthorizablePermissionSetDaoJpa)args[0], Conversions.intValue(state[1]), (List) state[2]);
    }
}

/*
 * Lets AspectJ around advice proceed into the advised body of findByAuthorizableClassAndSite,
 * holding the packed call state until run is invoked.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.authorization.permissionsets.entity.PermissionSetClassEntity;
import com.elverel.domain.content.AuthorizableType;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizablePermissionSetDaoJpa$AjcClosure1 extends AroundClosure {
   
    public AuthorizablePermissionSetDaoJpa$AjcClosure1(Object[] args) {
        super(args);
    }
   
    public Object run(Object[] args) {
        Object[] state = super.state;
        // args[0] is the DAO instance; state slots 1 and 4 are unboxed to the site id and
        // authorizable id, and slots 2 and 3 are cast to the authorizable type and permission set
        // class.
        return AuthorizablePermissionSetDaoJpa.findByAuthorizableClassAndSite_aroundBody0((AuthorizablePermissionSetDaoJpa)args[0], Conversions.intValue(state[1]), (AuthorizableType) state[2], (PermissionSetClassEntity) state[3], Conversions.intValue(state[4]));
    }
}

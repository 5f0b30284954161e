/*
 * Lets AspectJ around advice proceed into findOrphanedForContentAndSite_aroundBody8: slot 1 is the
 * authorizable type, slot 2 the table name, and slots 3 and 4 are unboxed to batch size and
 * content chunk size.
 */
package com.elverel.domain.authorization.permissionsets;

import com.elverel.domain.content.AuthorizableType;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AuthorizablePermissionSetDaoJpa$AjcClosure9 extends AroundClosure {
   
    public AuthorizablePermissionSetDaoJpa$AjcClosure9(Object[] args) {
        super(args);
    }
   
    public Object run(Object[] args) {
        Object[] state = super.state;
        return AuthorizablePermissionSetDaoJpa.findOrphanedForContentAndSite_aroundBody8((AuthorizablePermissionSetDaoJpa)args[0], (AuthorizableType) state[1], (String) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]));
    }
}

/*
 * Lets AspectJ around advice proceed into the setDatasourceDescription body, which returns
 * nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure281 extends AroundClosure {

    public DatasourceService$AjcClosure281(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0]; user, boxed int, description string and join point
        // come from state slots 1 to 4, with the int unboxed by Conversions.intValue.
        DatasourceService.setDatasourceDescription_aroundBody280((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (String) state[3],
            (JoinPoint) state[4]);
        // The body is void, so run returns null to satisfy its Object return type.
        return null;
    }
}

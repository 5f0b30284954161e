/*
 * Lets AspectJ around advice proceed into the addDatasourceTags body, which returns nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure269 extends AroundClosure {

    public DatasourceService$AjcClosure269(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0] rather than state[0]; the int in state[2] goes through
        // Conversions.intValue because the state array holds only objects.
        DatasourceService.addDatasourceTags_aroundBody268((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (Set) state[3],
            (JoinPoint) state[4]);
        // run must return an Object and the body is void, so the caller always receives null.
        return null;
    }
}

/*
 * Lets AspectJ around advice proceed into the removeDatasourceTags body, which produces no value.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure275 extends AroundClosure {

    public DatasourceService$AjcClosure275(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from args[0], so the instance the advice passes when proceeding is
        // the one acted on; the remaining arguments come from state slots 1 to 4.
        DatasourceService.removeDatasourceTags_aroundBody274((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (Set) state[3],
            (JoinPoint) state[4]);
        // The body is void and run must return an Object, so null is returned.
        return null;
    }
}

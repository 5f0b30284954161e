/*
 * Lets AspectJ around advice proceed into the getDatasourcesForWorkbook body and returns its
 * result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure29 extends AroundClosure {

    public DatasourceService$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0] rather than state[0]; the user, the boxed int unboxed
        // by Conversions.intValue, and the join point come from state slots 1 to 3.
        return DatasourceService.getDatasourcesForWorkbook_aroundBody28((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
    }
}

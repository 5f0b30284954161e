/*
 * Lets AspectJ around advice proceed into a getDatasourcesForWorkbook body and returns its result.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure31 extends AroundClosure {

    public DatasourceService$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All four arguments, receiver included, come from state slots 0 to 3 and args is ignored;
        // slot 2's boxed int is unboxed with Conversions.intValue.
        return DatasourceService.getDatasourcesForWorkbook_aroundBody30((DatasourceService) state[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
    }
}

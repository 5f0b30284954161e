/*
 * Lets AspectJ around advice proceed into the deleteDatasourceInternal body, which returns
 * nothing.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure293 extends AroundClosure {

    public DatasourceService$AjcClosure293(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is cast from args[0]; user, boxed int and join point come from state slots
        // 1 to 3, and Conversions.intValue turns the boxed value back into an int.
        DatasourceService.deleteDatasourceInternal_aroundBody292((DatasourceService) args[0],
            (IAuthenticatedUser) state[1],
            Conversions.intValue(state[2]),
            (JoinPoint) state[3]);
        // The body is void, so run returns null.
        return null;
    }
}

/*
 * Holds one setDatasourceExtractCreationPending_aroundBody464 call and runs it for its effect,
 * using a raw Set and a boolean taken from state.
 */
package com.elverel.domain.content.datasources;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceService$AjcClosure465 extends AroundClosure {
    public DatasourceService$AjcClosure465(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[]  _state = this.state;
        // The boolean is unwrapped with Conversions.booleanValue. The set is passed untyped, so
        // its elements are not checked here.
        DatasourceService.setDatasourceExtractCreationPending_aroundBody464((DatasourceService) _state[0], (DatasourceService) _state[1], (Set) _state[2], Conversions.booleanValue(_state[3]), (JoinPoint) _state[4]);
        // The body is void, so run returns null.
        return null;
    }
}

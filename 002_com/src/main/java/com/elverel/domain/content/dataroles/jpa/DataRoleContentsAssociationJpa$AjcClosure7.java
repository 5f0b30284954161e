/*
 * Around closure handed to the transaction logger aspect; running it enters
 * findByFilters_aroundBody6, which adds the transaction layer.
 */
package com.elverel.domain.content.dataroles.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleContentsAssociationJpa$AjcClosure7 extends AroundClosure {
    public DataRoleContentsAssociationJpa$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // All values come from stored state, and the two boxed ints are unboxed with
        // Conversions.intValue.
        List result = DataRoleContentsAssociationJpa.findByFilters_aroundBody6((DataRoleContentsAssociationJpa) state[0], (String) state[1], (String) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return result;
    }
}

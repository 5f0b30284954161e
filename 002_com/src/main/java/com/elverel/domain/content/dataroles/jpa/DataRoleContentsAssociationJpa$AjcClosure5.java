/*
 * Around closure that Spring's transaction aspect runs to reach the innermost query body of
 * findByFilters.
 */
package com.elverel.domain.content.dataroles.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataRoleContentsAssociationJpa$AjcClosure5 extends AroundClosure {
    public DataRoleContentsAssociationJpa$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Conversions.intValue unboxes the Integer slots 3 and 4 back into the int start index and
        // page size.
        List result = DataRoleContentsAssociationJpa.findByFilters_aroundBody4((DataRoleContentsAssociationJpa) args[0], (String) state[1], (String) state[2], Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return result;
    }
}

/*
 * Around closure that Spring's transaction aspect runs to reach the innermost query body of
 * findByDataRoleIdsAndContent.
 */
package com.elverel.domain.content.dataroles.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleContentsAssociationJpa$AjcClosure1 extends AroundClosure {
    public DataRoleContentsAssociationJpa$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The instance comes from run's own args[0]; the three query inputs and the join point
        // come from stored state slots 1 to 4.
        List result = DataRoleContentsAssociationJpa.findByDataRoleIdsAndContent_aroundBody0((DataRoleContentsAssociationJpa) args[0], (List) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return result;
    }
}

/*
 * Around closure handed to the transaction logger aspect; running it enters
 * findByDataRoleIdsAndContent_aroundBody2, which adds the transaction layer.
 */
package com.elverel.domain.content.dataroles.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataRoleContentsAssociationJpa$AjcClosure3 extends AroundClosure {
    public DataRoleContentsAssociationJpa$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Every value, instance included, comes from stored state in the slot order the public
        // finder packed it.
        List result = DataRoleContentsAssociationJpa.findByDataRoleIdsAndContent_aroundBody2((DataRoleContentsAssociationJpa) state[0], (List) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return result;
    }
}

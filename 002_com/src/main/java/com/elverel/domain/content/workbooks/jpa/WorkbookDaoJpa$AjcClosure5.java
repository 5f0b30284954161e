/*
 * Holds a pending getViewInfo call for a Workbook as an AspectJ AroundClosure; run takes the DAO
 * from args[0] and takes the Workbook and join point from state slots 1 and 2.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookDaoJpa$AjcClosure5 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.getViewInfo_aroundBody4((WorkbookDaoJpa)args[0], (Workbook)state[1], (JoinPoint)state[2]);
    }
}

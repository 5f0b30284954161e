/*
 * Holds a pending getViewInfo call for a Workbook as an AspectJ AroundClosure; run takes the DAO,
 * the Workbook and the join point from state slots 0 to 2.
 */
package com.elverel.domain.content.workbooks.jpa;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookDaoJpa$AjcClosure7 extends AroundClosure {

    public WorkbookDaoJpa$AjcClosure7(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return WorkbookDaoJpa.getViewInfo_aroundBody6((WorkbookDaoJpa)state[0], (Workbook)state[1], (JoinPoint)state[2]);
    }
}

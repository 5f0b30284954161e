/*
 * Re-enters findViewsByWorkbook for around advice, reading the DAO from state[0] rather than args.
 * It passes the Workbook in state[1] and the join point in state[2].
 */
package com.elverel.domain.content.views.jpa;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure55 extends AroundClosure {

public ViewDaoJpa$AjcClosure55(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findViewsByWorkbook_aroundBody54((ViewDaoJpa) state[0], (Workbook) state[1], (JoinPoint) state[2]);
}
}

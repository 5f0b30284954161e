/*
 * Re-enters findViewsByWorkbook for around advice. The DAO is cast from args[0], the Workbook
 * entity is cast from state[1], and the join point comes from state[2].
 */
package com.elverel.domain.content.views.jpa;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure53 extends AroundClosure {

public ViewDaoJpa$AjcClosure53(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findViewsByWorkbook_aroundBody52((ViewDaoJpa) args[0], (Workbook) state[1], (JoinPoint) state[2]);
}
}

/*
 * Re-enters findBySheetIdWorkbookIdAndSiteId for around advice using the DAO in state[0]. It
 * passes the String and the two Integers from state[1] to state[3] as casts, then the join point.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure75 extends AroundClosure {

public ViewDaoJpa$AjcClosure75(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySheetIdWorkbookIdAndSiteId_aroundBody74((ViewDaoJpa) state[0], (String) state[1], (Integer) state[2], (Integer) state[3], (JoinPoint) state[4]);
}
}

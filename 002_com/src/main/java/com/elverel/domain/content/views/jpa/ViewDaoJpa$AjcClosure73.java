/*
 * Re-enters findBySheetIdWorkbookIdAndSiteId for around advice with the DAO from args[0]. The
 * String and the two Integers are cast without unboxing, so nulls pass through unchanged.
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ViewDaoJpa$AjcClosure73 extends AroundClosure {

public ViewDaoJpa$AjcClosure73(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySheetIdWorkbookIdAndSiteId_aroundBody72((ViewDaoJpa) args[0], (String) state[1], (Integer) state[2], (Integer) state[3], (JoinPoint) state[4]);
}
}

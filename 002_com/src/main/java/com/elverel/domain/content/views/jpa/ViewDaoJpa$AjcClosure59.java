/*
 * Re-enters findBySiteIdAndWorkbookIds for around advice with the DAO captured in state[0]. It
 * then passes an int unboxed from state[1], the List in state[2] and the join point in state[3].
 */
package com.elverel.domain.content.views.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure59 extends AroundClosure {

public ViewDaoJpa$AjcClosure59(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndWorkbookIds_aroundBody58((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (List) state[2], (JoinPoint) state[3]);
}
}

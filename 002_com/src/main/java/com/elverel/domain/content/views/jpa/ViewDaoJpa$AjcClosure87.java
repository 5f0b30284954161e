/*
 * Re-enters findIdsByWorkbookIds for around advice with the DAO captured in state[0] rather than
 * args. It passes the Collection in state[1], two ints unboxed from state[2] and state[3], and the
 * join point in state[4].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure87 extends AroundClosure {

public ViewDaoJpa$AjcClosure87(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findIdsByWorkbookIds_aroundBody86((ViewDaoJpa) state[0], (Collection) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}

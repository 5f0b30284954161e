/*
 * Re-enters findIdsByWorkbookIds for around advice. The DAO comes from args[0] and the Collection
 * from state[1]. Two ints are unboxed from state[2] and state[3], and the join point is passed
 * last from state[4].
 */
package com.elverel.domain.content.views.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure85 extends AroundClosure {

public ViewDaoJpa$AjcClosure85(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findIdsByWorkbookIds_aroundBody84((ViewDaoJpa) args[0], (Collection) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}

/*
 * Re-enters findBySiteIdAndId for around advice entirely from captured state. The DAO is at
 * state[0], two ids are unboxed to int from state[1] and state[2], and the join point is at
 * state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure11 extends AroundClosure {

public ViewDaoJpa$AjcClosure11(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndId_aroundBody10((ViewDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}

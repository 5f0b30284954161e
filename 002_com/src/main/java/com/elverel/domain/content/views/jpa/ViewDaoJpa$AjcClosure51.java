/*
 * Re-enters getForCacheUpdatedAt for around advice entirely from captured state: the DAO is at
 * state[0], an int is unboxed from state[1], and the join point is at state[2].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure51 extends AroundClosure {

public ViewDaoJpa$AjcClosure51(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.getForCacheUpdatedAt_aroundBody50((ViewDaoJpa) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
}
}

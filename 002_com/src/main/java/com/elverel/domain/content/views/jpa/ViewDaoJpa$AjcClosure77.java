/*
 * Re-enters findPaged for around advice. The DAO comes from args[0], three ints are unboxed from
 * state[1] through state[3], and the join point is read from state[4].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure77 extends AroundClosure {

public ViewDaoJpa$AjcClosure77(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findPaged_aroundBody76((ViewDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}

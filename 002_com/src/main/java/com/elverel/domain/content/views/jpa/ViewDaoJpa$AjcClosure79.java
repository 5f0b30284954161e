/*
 * Re-enters findPaged for around advice entirely from captured state. The DAO is at state[0],
 * three ints are unboxed from state[1] to state[3], and the join point is at state[4].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure79 extends AroundClosure {

public ViewDaoJpa$AjcClosure79(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findPaged_aroundBody78((ViewDaoJpa) state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
}
}

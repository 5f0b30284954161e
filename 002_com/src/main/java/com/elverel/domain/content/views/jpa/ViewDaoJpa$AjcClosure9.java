/*
 * Re-enters findBySiteIdAndId for around advice. The DAO is cast from args[0], two ints are
 * unboxed from state[1] and state[2], and the join point is taken from state[3].
 */
package com.elverel.domain.content.views.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewDaoJpa$AjcClosure9 extends AroundClosure {

public ViewDaoJpa$AjcClosure9(Object[] args) { super(args); }

public Object run(Object[] args) {
Object[] state = this.state;
return ViewDaoJpa.findBySiteIdAndId_aroundBody8((ViewDaoJpa) args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (JoinPoint) state[3]);
}
}
